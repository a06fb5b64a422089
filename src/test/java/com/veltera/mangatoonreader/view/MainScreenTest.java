/*
 * Checks the app's start path: SourceActivity on launch, a first launch that stores source 71's
 * catalogue, later launches that hand over to MainActivity and its start checks against the stub
 * server, and a source change made from Home. firstLaunch leaves the catalogue and config stored
 * without building Home, so a test can change the store before calling launch() again. Results are
 * read back from the config model by key.
 */
package com.veltera.mangatoonreader.view;

import android.Manifest;
import android.app.Activity;

import com.veltera.mangatoonreader.AppTest;
import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.entity.ChapterStatus;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.MangaStatus;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.activity.SourceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.realm.RealmList;
import stubrunner.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    private static String config(String key) {
        // findOne returning null for a missing key would throw here, so only keys the test expects
        // to be stored are read.
        return ModelUtil.getConfigModel().findOne(key).getValue();
    }

    /** An earlier day's first launch: the catalogue as of the server's snapshot, Home not opened. */
    private static void firstLaunch() {
        SourceActivity first = launch();
        // Saves the selected source and starts its catalogue download. settle lets that finish
        // before the test continues.
        first.saveSource(null);
        Device.settle();
        // Takes Home's start off the application's list of started activities, so Home is never
        // built and the next Device.next() sees only the later launch.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A later launch hands over to MainActivity, which runs its start checks. */
    @Test
    public void laterLaunchOpensHomeAndRunsStartChecks() {
        firstLaunch();
        // After the first launch the stored timestamp is the server's first snapshot. It moves to
        // the newer one on the later launch.
        assertEquals("1704067200", config("CONFIG_TIMESTAMP_OF_SOURCE_71"));
        // Seeds chapter 71011 as downloaded at 1000 ms after the epoch, and Iron Blossom as
        // flagged in Downloads. The start checks must then unmark both.
        ModelUtil.getChapterModel().save(new Chapter(71011, "c71011", 1, "Chapter 1", 0, new RealmList<ChapterImage>()));
        ModelUtil.getChapterStatusModel().save(new ChapterStatus(71011, 7101, true, 1000));
        ModelUtil.getMangaStatusModel().save(new MangaStatus(7101, 71, false, true, false, 0, 0));

        SourceActivity later = launch();
        // On a later launch SourceActivity finishes itself and starts MainActivity instead of
        // showing the source list.
        assertTrue(later.isFinishing());
        MainActivity main = (MainActivity) Device.next();
        assertFalse(main.isFinishing());
        // The start checks store the server's status, promotion and API URL in config.
        assertEquals("true,en", config("CONFIG_STATUS"));
        assertTrue(MainActivity.isDevelopment);
        assertTrue(config("CONFIG_PROMOTION").contains("Other Reader"));
        assertEquals("http://api.stub.example/v2/", config("CONFIG_API_URL_ANDROID"));
        // The catalogue update drops manga 7110 and adds 7115.
        assertNull(ModelUtil.getMangaModel().findOne(7110));
        assertNotNull(ModelUtil.getMangaModel().findOne(7115));
        assertEquals("1709251200", config("CONFIG_TIMESTAMP_OF_SOURCE_71"));
        // The old download is unmarked and Downloads for source 71 becomes empty.
        assertFalse(ModelUtil.getChapterStatusModel().findOneByCid(71011).isDownloaded());
        assertTrue(ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue("LIBRARY_DOWNLOADS", 71).isEmpty());
        List<String> texts = Device.texts(main);
        assertTrue(texts.contains("Source") && texts.contains("Iron Blossom") && texts.contains("Your ads choice"));
        // The start checks end by requesting only the storage read permission.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * In development mode a later launch first downloads the current source's catalogue when
     * none is stored, as after a source change whose download did not finish.
     */
    @Test
    public void laterLaunchDownloadsTheCurrentSourcesMissingCatalogue() {
        firstLaunch();
        // Switches the current source to 8 while only source 71's catalogue is stored.
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_SOURCE", "8"));

        launch();
        MainActivity main = (MainActivity) Device.next();
        // Hollow Town is only in source 8's catalogue, so Home shows it only if the missing
        // catalogue was downloaded at start.
        assertTrue(Device.texts(main).contains("Hollow Town"));
    }

    /** Home's source button opens the source screen; another source, Done, and Home shows its mangas. */
    @Test
    public void changingSourceFromHomeReloadsHome() {
        MainActivity main = home();
        tap(main, "Source");
        Activity sources = Device.next();
        tap(sources, "Manga Scan");
        tap(sources, "Done");
        assertTrue(sources.isFinishing());
        // The source screen's result is forwarded to main by hand. Home reloads on that result.
        shadowOf(main).receiveResult(sources.getIntent(), shadowOf(sources).getResultCode(), null);
        Device.settle();
        List<String> texts = Device.texts(main);
        assertTrue(texts.contains("Hollow Town") && !texts.contains("Iron Blossom"));
        assertEquals("8", config("CONFIG_CURRENT_SOURCE"));
    }
}
