/*
 * Drives the Library screen from the main activity: it seeds downloads straight into the Realm
 * models, switches tabs, deletes in edit mode, and checks both the visible texts and what stays in
 * the store and on disk. The download helper builds the state a finished chapter download leaves
 * behind. It needs findOneByCid to find the chapter, which the tests arrange by opening that
 * manga's details first. The library helper taps a tab and returns every text on screen, so the
 * assertion right after it sees that tab's list. count reads the store for source 71 and does not
 * depend on what the screen shows.
 */
package com.veltera.mangatoonreader.view;

import android.app.Activity;
import android.view.View;

import com.veltera.mangatoonreader.AppTest;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.entity.ChapterStatus;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.activity.ReadingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import io.realm.RealmList;
import stubrunner.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTest {

    /** Stores chapter k of a manga whose details were opened as a chapter download leaves it: a page file. */
    private static File download(long mid, int k, long time) throws Exception {
        // Chapter ids here are the manga id times ten plus the chapter number: manga 7102, chapter
        // 1 gives 71021. The cast applies to mid before the multiply.
        Chapter chapter = ModelUtil.getChapterModel().findOneByCid((int) mid * 10 + k);
        String url = "http://img.stub.example/p/" + chapter.getCid() + "/1.png";
        // The file is named <cid>_0.jpg in the external files dir, the pattern the app's
        // downloader writes. Files.copy without options throws if the file already exists, so a
        // test can store each chapter only once.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), chapter.getCid() + "_0.jpg");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath());
        }
        // The chapter's image list is replaced by a single entry that points at the local copy.
        RealmList<ChapterImage> images = new RealmList<>();
        images.add(new ChapterImage(chapter.getCid(), url, file.getPath(), true));
        chapter.setChapterImages(images);
        ModelUtil.getChapterModel().save(chapter);
        // The status marks the chapter downloaded at the given time, and the second test backdates
        // that time.
        ModelUtil.getChapterStatusModel().save(new ChapterStatus(chapter.getCid(), mid, true, time));
        // Sets the manga's flag for the Downloads list, which the tab and
        // count("LIBRARY_DOWNLOADS") both read.
        ModelUtil.getMangaStatusModel().setMangaStatusByLibrary((int) mid, "LIBRARY_DOWNLOADS", true);
        return file;
    }

    private static List<String> library(MainActivity main, String tab) {
        tap(main, tab);
        return Device.texts(main);
    }

    private static int count(String tab) {
        // 71 is the source id these tests run on, as in CONFIG_TIMESTAMP_OF_SOURCE_71. The size is
        // the number of mangas whose flag for that list is set.
        return ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue(tab, 71).size();
    }

    /**
     * Each tab lists its mangas; edit mode removes one (a second tap on its delete before the
     * list redraws removes no other), or all (downloads with their files).
     */
    @Test
    public void tabsListTheirMangasAndEditModeRemovesThem() throws Exception {
        MainActivity main = home();
        tap(main, "Laughing Fox");
        // Opening Laughing Fox puts it in Recent. The download then puts it in Downloads as well.
        File page = download(7102, 1, System.currentTimeMillis());
        main.onBackPressed();
        // Iron Blossom is opened later and made a favourite, so it is the newest recent and the
        // only favourite.
        tap(main, "Iron Blossom");
        main.findViewById(R.id.favorite).performClick();
        main.findViewById(R.id.menu_library).performClick();
        Device.settle();

        List<String> recent = library(main, "Recent");
        // Recent lists the newest first, so Laughing Fox must come after Iron Blossom. indexOf
        // returning -1 would make subList throw.
        assertTrue(recent.subList(recent.indexOf("Iron Blossom"), recent.size()).contains("Laughing Fox"));
        // One of Laughing Fox's three chapters is stored.
        assertTrue(library(main, "Downloads").contains("1/3 downloaded"));
        assertFalse(Device.texts(main).contains("Iron Blossom"));
        assertFalse(library(main, "Favorites").contains("Laughing Fox"));
        assertTrue(Device.texts(main).contains("Iron Blossom"));

        // Delete all on Favorites must clear the stored flags as well as the rows.
        main.findViewById(R.id.edit).performClick();
        tap(main, "Delete all");
        assertFalse(Device.texts(main).contains("Iron Blossom"));
        assertEquals(0, count("LIBRARY_FAVORITES"));

        library(main, "Recent");
        main.findViewById(R.id.edit).performClick();
        View delete = main.findViewById(R.id.delete_library);
        // Two clicks on the same delete before the list redraws. The second click must not remove
        // the row that moves into place, so Laughing Fox and one recent entry remain.
        delete.performClick();
        delete.performClick();
        Device.settle();
        assertFalse(Device.texts(main).contains("Iron Blossom"));
        assertTrue(Device.texts(main).contains("Laughing Fox"));
        assertEquals(1, count("LIBRARY_RECENTS"));

        library(main, "Downloads");
        main.findViewById(R.id.edit).performClick();
        tap(main, "Delete all");
        assertFalse(Device.texts(main).contains("Laughing Fox"));
        // Delete all on Downloads also deletes the page file and leaves no chapter of 7102 counted
        // as downloaded.
        assertFalse(page.exists());
        assertEquals(0, ModelUtil.getChapterStatusModel().countChapterDownloadedOfManga(7102));
    }

    /**
     * A downloaded manga's chapters with their days left; deleting (tapped twice before the
     * list redraws) removes their files and the last one the manga's flag; back, the downloads tab
     * follows; a chapter opens the reader.
     */
    @Test
    public void downloadedChaptersDeleteToTheLastAndOpenInReader() throws Exception {
        MainActivity main = home();
        tap(main, "Iron Blossom");
        // 60 hours before now: 60 × 3600 × 1000 ms. The chapters screen shows "Expires in 4 days"
        // for it.
        long time = System.currentTimeMillis() - 60 * 3600 * 1000L;
        // Iron Blossom gets a download too, so it stays in Downloads after Laughing Fox leaves.
        download(7101, 1, time);
        main.onBackPressed();
        tap(main, "Laughing Fox");
        File first = download(7102, 1, time);
        File second = download(7102, 2, time);
        main.findViewById(R.id.menu_library).performClick();
        Device.settle();
        assertTrue(library(main, "Downloads").contains("2/3 downloaded"));

        tap(main, "Laughing Fox");
        // The tap on Laughing Fox in Downloads starts the downloaded-chapters screen.
        Activity chapters = Device.next();
        assertTrue(Device.texts(chapters).containsAll(
                Arrays.asList("Laughing Fox", "Chapter 1", "Chapter 2", "Expires in 4 days")));
        tap(chapters, "Edit");
        View delete = chapters.findViewById(R.id.delete_chapter);
        // Double click before settling: only Chapter 1 goes. The manga keeps its flag, so both
        // mangas still count.
        delete.performClick();
        delete.performClick();
        Device.settle();
        assertFalse(first.exists());
        assertFalse(Device.texts(chapters).contains("Chapter 1"));
        assertEquals(2, count("LIBRARY_DOWNLOADS"));
        // Deleting the last stored chapter clears the manga's download flag, so the count drops to
        // 1.
        tap(chapters, "Delete");
        assertFalse(second.exists());
        assertEquals(1, count("LIBRARY_DOWNLOADS"));

        chapters.findViewById(R.id.back).performClick();
        // Back finishes the chapters screen. Its result is handed to main by hand, and that is
        // what makes the Downloads tab reload without Laughing Fox.
        shadowOf(main).receiveResult(chapters.getIntent(), shadowOf(chapters).getResultCode(), null);
        Device.settle();
        assertFalse(Device.texts(main).contains("Laughing Fox"));
        tap(main, "Iron Blossom");
        tap(Device.next(), "Chapter 1");
        Activity reader = Device.next();
        assertTrue(reader instanceof ReadingActivity);
        // 71011 is manga 7101, chapter 1, so the reader opens the tapped chapter.
        assertEquals(71011, reader.getIntent().getIntExtra("cid", 0));
    }
}
