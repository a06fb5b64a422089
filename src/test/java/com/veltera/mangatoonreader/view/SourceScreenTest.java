/*
 * Launches the source picker and checks three things. The list is grouped by language. Picking a
 * source stores its manga and the current-source config before Home opens. Searching by name
 * filters the list, and Clear restores it.
 */
package com.veltera.mangatoonreader.view;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.veltera.mangatoonreader.AppTest;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.activity.SourceActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import stubrunner.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SourceScreenTest extends AppTest {

    /** The enabled sources by language, in the configured language order, best rated first. */
    @Test
    public void firstLaunchListsEnabledSourcesByLanguage() {
        SourceActivity activity = launch();
        List<String> texts = Device.texts(activity);
        // The list is cut from the first language header onward, so any text above it on the
        // screen stays out of the comparison.
        List<String> list = texts.subList(texts.indexOf("English"), texts.size());
        assertEquals(Arrays.asList("English", "Manga Red (suggested)", "Manga Scan", "Spanish", "Manga Azul",
                "Vietnamese", "Truyen Tranh"), list);
    }

    /** Picking a source downloads and stores its catalogue and opens Home on it. */
    @Test
    public void pickingASourceStoresItsCatalogueAndOpensHome() {
        SourceActivity activity = launch();
        tap(activity, "Manga Scan");
        // After the tap selects the row, saveSource is called directly with a null view, and the
        // next activity is then Home.
        activity.saveSource(null);
        Device.settle();
        MainActivity main = (MainActivity) Device.next();
        assertEquals(3, ModelUtil.getMangaModel().countBySourceId(8));
        // The current source is kept as the string form of the id, "8", the same source id counted
        // above.
        assertEquals("8", ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE").getValue());
        assertTrue(Device.texts(main).contains("Hollow Town"));
    }

    /** A name search lists the matching sources, a name with no match the no-result view; Clear goes back. */
    @Test
    public void searchingSourcesByName() {
        SourceActivity activity = launch();
        EditText box = activity.findViewById(R.id.search_box);
        box.setText("scan");
        // The search is triggered through the IME done action after the text is set.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Device.settle();
        List<String> texts = Device.texts(activity);
        // From the box's own text onward, the screen shows the query, then the Clear button, then
        // one match; lowercase "scan" matches "Manga Scan".
        assertEquals(Arrays.asList("scan", "Clear", "Manga Scan"), texts.subList(texts.indexOf("scan"), texts.size()));
        box.setText("zzz");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Device.settle();
        assertTrue(Device.texts(activity).contains("No source found"));
        tap(activity, "Clear");
        texts = Device.texts(activity);
        assertEquals("", box.getText().toString());
        // After Clear, the box is empty and the full list, including a Spanish source, is back
        // without the no-result view.
        assertTrue(texts.contains("Manga Azul") && !texts.contains("No source found"));
    }
}
