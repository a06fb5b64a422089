/*
 * Drives Home in MainActivity on an application set up by AppTest. It covers grid paging with ad
 * rows, loading the next page once per scroll, saving and cancelling the filter screen, and
 * keyword search. The helpers store extra source-71 mangas and rebuild Home, then tap, scroll and
 * wait through Device, so that each assertion sees the screen after queued work has run.
 */
package com.veltera.mangatoonreader.view;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.veltera.mangatoonreader.AppTest;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.fragment.MangaDetailFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubrunner.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /** Rank order, 300 mangas a page with an ad row every seventh row, the next page on scroll. */
    @Test
    public void homePagesTheSourceByRankWithAdRows() {
        MainActivity main = homeWithMore(300);
        RecyclerView.Adapter grid = grid(main).getAdapter();
        // A full page is 349 rows: 300 mangas plus 49 ad rows, one at each seventh position
        // counting from one (7, 14, up to 343).
        assertEquals(349, grid.getItemCount());
        for (int p = 0; p < 349; p++) {
            // View type 2 is an ad row and type 1 a manga row.
            assertEquals("row " + p, (p + 1) % 7 == 0 ? 2 : 1, grid.getItemViewType(p));
        }
        List<String> texts = Device.texts(main);
        // The extras rank from 100, after the stub's mangas, so the grid opens with the stub's
        // top-ranked name and author.
        assertEquals(Arrays.asList("Iron Blossom", "Aki Mori", "Laughing Fox"), texts.subList(7, 10));
        scrollToEnd(main);
        assertEquals(349 + 14 + 2, grid.getItemCount());
        scrollToEnd(main);
        // Extra 299 has the highest rank, so it shows only after further scrolling.
        assertTrue(Device.texts(main).contains("Extra 299"));
    }

    /**
     * After a reload, more scroll events at the end while the next page loads load it once;
     * the page after it waits for the next scroll.
     */
    @Test
    public void scrollsWhileAPageLoadsLoadItOnce() {
        MainActivity main = homeWithMore(600);
        // Saving with no choices reloads Home before the scrolling starts.
        filter(main, "Save");
        RecyclerView grid = grid(main);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Scrolling up and back down adds scroll events at the end while the second page is still
        // loading.
        grid.scrollBy(0, -10);
        grid.scrollBy(0, 10);
        Device.settle();
        // Two full pages, 2 × 349 rows: the extra events did not load the second page twice, and
        // the third page of extras waited.
        assertEquals(349 * 2, grid.getAdapter().getItemCount());
    }

    /** Saved genres, status and sort reload Home; cancel keeps them. */
    @Test
    public void filterSavesGenresStatusAndSortAndCancelKeepsThem() {
        MainActivity main = home();
        filter(main, "Save", "Drama", "Ongoing", "Name");
        List<String> grid = Arrays.asList("Night Courier", "Aki Mori", "Paper Moon Diary", "Sara Lin",
                "Silent Court", "Mia Chen", "Winter Crown", "Ivy Stone");
        // The first seven texts come before the grid. From there it lists each manga's name then
        // author, in name order.
        assertEquals(grid, Device.texts(main).subList(7, 15));
        filter(main, "Cancel", "Comedy", "Completed", "Rank");
        assertEquals(grid, Device.texts(main).subList(7, 15));
        // Drama is stored by its genre id 3, after the all-genres entry.
        assertEquals("CATEGORY_ALL_ID,3 ongoing name", config("GENRES") + " " + config("STATUS") + " " + config("SORT_BY"));
    }

    /** A keyword finds the source's mangas by name or author (not another source's); a result opens. */
    @Test
    public void searchFindsTheSourcesMangasByKeywordAndOpensOne() {
        MainActivity main = home();
        ModelUtil.getMangaModel().saveListManga(Arrays.asList(
                new Manga(801, 8, null, false, 1, 3, "Dan Cole", "Hollow Town", null, null)), 8L);
        tap(main, "Search");
        search(main, "cole");
        // The only match for cole is in source 8, so source 71 shows none.
        assertTrue(Device.texts(main).contains("No manga found"));
        search(main, "aki");
        List<String> texts = Device.texts(main);
        assertTrue(texts.containsAll(Arrays.asList("Iron Blossom", "Night Courier", "Cherry Sword")));
        // Three results make three rows, since an ad row would come only at the seventh.
        assertEquals(3, grid(main).getAdapter().getItemCount());
        assertFalse(texts.contains("No manga found"));
        tap(main, "Night Courier");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MangaDetailFragment);
    }

    /** Home again after that many more mangas of source 71 (ranks after the stub's) are stored. */
    private static MainActivity homeWithMore(int count) {
        MainActivity main = home();
        List<Manga> more = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Manga manga = new Manga(90000 + i, 71, null, false, 100 + i, 1, "Extra", "Extra " + i, null, null);
            more.add(manga);
        }
        ModelUtil.getMangaModel().saveListManga(more, 71L);
        // Switching to Search and back rebuilds Home, so it queries the store again.
        tap(main, "Search");
        tap(main, "Home");
        return main;
    }

    private static RecyclerView grid(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.manga_recycler_view);
    }

    private static void scrollToEnd(Activity activity) {
        grid(activity).scrollToPosition(grid(activity).getAdapter().getItemCount() - 1);
        Device.settle();
    }

    /** Opens the filter screen, taps the choices, leaves by the button and returns its result. */
    private static void filter(MainActivity main, String button, String... choices) {
        tap(main, "Filter");
        Activity filter = Device.next();
        for (String choice : choices) {
            tap(filter, choice);
        }
        tap(filter, button);
        // Robolectric does not route results between activities, so the filter's result code is
        // handed to main directly.
        shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), null);
        Device.settle();
    }

    private static void search(Activity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.search_keyword)).setText(keyword);
        activity.findViewById(R.id.search_button).performClick();
        Device.settle();
    }

    private static String config(String name) {
        // The key must already be stored, since findOne's result is read without a check.
        return ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_" + name).getValue();
    }
}
