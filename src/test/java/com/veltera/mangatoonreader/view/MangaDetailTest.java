/*
 * Covers a manga's details screen: loading from the server and then from the store, the Library
 * lists it joins, the reading tip, the Info and Chapters tabs, and chapter downloads with their
 * free-download counter and limit popup. The reader is never built here. readerChapter only reads
 * the intent the app started, and each call takes one intent off the application's list, so each
 * tap that opens the reader needs exactly one call. library turns a stored list into a string, so
 * a single assertion covers both its members and their number.
 */
package com.veltera.mangatoonreader.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;
import com.veltera.mangatoonreader.AppTest;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.model.ConfigModel;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.activity.ReadingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubrunner.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MangaDetailTest extends AppTest {

    /** Home (consent answered), then the details of the manga with that name. */
    private static MainActivity details(String name) {
        MainActivity main = home();
        // The dialog Home shows on opening is dismissed before the tap, so the dialogs looked up
        // later are ones the details screen raised.
        ShadowDialog.getLatestDialog().dismiss();
        tap(main, name);
        return main;
    }

    /** Answers the tip dialog with that button; false if it isn't showing. */
    private static boolean answerTip(DialogAction action) {
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dismissed dialog, so both the showing state and the
        // title are checked. If no dialog was ever shown, the cast result is null and this line
        // throws.
        if (!tip.isShowing() || !"Reading tip".equals(tip.getTitleView().getText().toString())) {
            return false;
        }
        tip.getActionButton(action).performClick();
        return true;
    }

    /**
     * The chapter the app opened the reader on. The reader's own screen is ReadingTest's: built here, its
     * download thread would loop on after it closes.
     */
    private static int readerChapter() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("cid", 0);
    }

    /** Names in the Library list of that type (LIBRARY_RECENTS, _DOWNLOADS, _FAVORITES). */
    private static String library(String type) {
        StringBuilder names = new StringBuilder();
        for (Manga manga : ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue(type, 71)) {
            // Each name is followed by ';': one manga gives "Iron Blossom;", and an empty list
            // gives "".
            names.append(manga.getName()).append(';');
        }
        return names.toString();
    }

    private static View row(Activity activity, String chapter) {
        // The text view holding the chapter's name sits directly in its row, so its parent is the
        // row with that chapter's buttons.
        return (View) find(activity.getWindow().getDecorView(), chapter).getParent();
    }

    private static int colour(Activity activity, String chapter) {
        return ((TextView) row(activity, chapter).findViewById(R.id.chapter_name)).getCurrentTextColor();
    }

    /** Details from the server, then the store; recent, favourite, Read then Resume, the tip. */
    @Test
    public void detailsLoadThenReadAndResumeFromTheStore() {
        MainActivity main = details("Iron Blossom");
        assertTrue(Device.texts(main).containsAll(Arrays.asList("Iron Blossom", "Aki Mori", "Ongoing", "4 chapters", "Rank 1", "Read")));
        // Opening details alone is enough to put the manga in Recent.
        assertEquals("Iron Blossom;", library("LIBRARY_RECENTS"));
        assertTrue(answerTip(DialogAction.POSITIVE));
        main.findViewById(R.id.favorite).performClick();
        tap(main, "Read");
        // A manga with no chapter opened yet starts at its first chapter, 71011.
        assertEquals(71011, readerChapter());
        tap(main, "Chapter 3");
        // Opening Chapter 3 from the list makes it the point that Resume returns to.
        assertEquals(71013, readerChapter());

        MangaDetail stored = ModelUtil.getMangaDetailModel().findMangaDetailByManga(7101L);
        // The stored author is changed so the second open can show that it reads the stored detail
        // rather than the server's.
        stored.setAuthor("Stored Author");
        ModelUtil.getMangaDetailModel().save(stored);
        tap(main, "Back");
        tap(main, "Iron Blossom");
        assertTrue(Device.texts(main).containsAll(Arrays.asList("Stored Author", "Resume")));
        assertEquals("Iron Blossom;", library("LIBRARY_FAVORITES"));
        // The tip came back after the positive answer. Only after this negative answer does it
        // stop appearing, as the last line checks.
        assertTrue(answerTip(DialogAction.NEGATIVE));
        tap(main, "Resume");
        assertEquals(71013, readerChapter());
        tap(main, "Back");
        tap(main, "Iron Blossom");
        assertFalse(answerTip(DialogAction.POSITIVE));
    }

    /** The Info tab shows the manga's genres by name, other names and description. */
    @Test
    public void infoTabShowsTheMangasInformation() {
        MainActivity main = details("Paper Moon Diary");
        tap(main, "Info");
        assertTrue(Device.texts(main).containsAll(Arrays.asList("Drama, Romance", "Kami no Tsuki", "Letters under a paper moon.")));
    }

    /** The Chapters tab lists the chapters, a read one in its colour; a tap opens one. */
    @Test
    public void chaptersTabColoursReadChaptersAndOpensOne() {
        MainActivity main = details("Laughing Fox");
        tap(main, "Back");
        // Chapter 71021 is marked read while the details are closed, so reopening has to read the
        // flag from the store.
        Chapter read = ModelUtil.getChapterModel().findOneByCid(71021);
        read.setRead(true);
        ModelUtil.getChapterModel().save(read);
        tap(main, "Laughing Fox");
        tap(main, "Chapters");
        assertTrue(Device.texts(main).containsAll(Arrays.asList("Chapter 1", "Chapter 2", "Chapter 3")));
        // The read chapter takes read_chapter_color and an unread one the normal text colour.
        assertEquals(main.getResources().getColor(R.color.read_chapter_color), colour(main, "Chapter 1"));
        assertEquals(main.getResources().getColor(R.color.colorText), colour(main, "Chapter 2"));
        tap(main, "Chapter 2");
        assertEquals(71022, readerChapter());
    }

    /**
     * A download saves the images and marks and counts; the limit popup; cancel; an error
     * answer for the page list ends the download and gives it back.
     */
    @Test
    public void downloadSavesImagesThenLimitPopupAndCancel() throws Exception {
        MainActivity main = details("Iron Blossom");
        tap(main, "Chapters");
        row(main, "Chapter 1").findViewById(R.id.download_chapter).performClick();
        Device.settle();
        // Chapter 1 has four pages, stored as 71011_0.jpg to 71011_3.jpg. Each file must be
        // non-empty.
        for (int i = 0; i < 4; i++) {
            assertTrue(new File(main.getExternalFilesDir(null), "71011_" + i + ".jpg").length() > 0);
        }
        assertTrue(ModelUtil.getChapterStatusModel().findOneByCid(71011).isDownloaded());
        assertEquals("Iron Blossom;", library("LIBRARY_DOWNLOADS"));
        ConfigModel config = ModelUtil.getConfigModel();
        // One completed download moves the free-download counter to "1".
        assertEquals("1", config.getStringConfig("CONFIG_FREE_DOWNLOAD_TIMES"));

        // The counter is set equal to the allowed number, so the next download shows the limit
        // popup instead of starting.
        config.save(new Config("CONFIG_FREE_DOWNLOAD_TIMES", config.getStringConfig("CONFIG_NUM_FREE_DOWNLOAD_TIME")));
        row(main, "Chapter 2").findViewById(R.id.download_chapter).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.popup_ofb).getVisibility());
        tap(main, "Buy the pro version");
        // The purchase fails, and neither the pro nor the remove-ads config gets stored.
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        assertNull(config.findOne("CONFIG_PRO_VERSION"));
        assertNull(config.findOne("CONFIG_REMOVE_ADS"));
        tap(main, "Watch a video");
        // Watching a video resets the counter to "0" and closes the popup.
        assertEquals("0", config.getStringConfig("CONFIG_FREE_DOWNLOAD_TIMES"));
        assertEquals(View.GONE, main.findViewById(R.id.popup_ofb).getVisibility());

        View row = row(main, "Chapter 2");
        row.findViewById(R.id.download_chapter).performClick();
        // A tap on the row's progress area before the download runs cancels it. The counter stays
        // at "0" and no file or status is kept.
        row.findViewById(R.id.downloading_layout).performClick();
        Device.settle();
        assertEquals("Download of Chapter 2 cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("0", config.getStringConfig("CONFIG_FREE_DOWNLOAD_TIMES"));
        assertFalse(ModelUtil.getChapterStatusModel().findOneByCid(71012).isDownloaded());
        assertFalse(new File(main.getExternalFilesDir(null), "71012_0.jpg").exists());

        // The stub API answers page-list requests with an error until the server is stopped after
        // settling.
        HttpServer server = apiFailsFor("pages");
        row(main, "Chapter 3").findViewById(R.id.download_chapter).performClick();
        Device.settle();
        server.stop(0);
        // The failed download leaves the counter at "0" and shows the download button again.
        assertEquals("0", config.getStringConfig("CONFIG_FREE_DOWNLOAD_TIMES"));
        assertEquals(View.VISIBLE, row(main, "Chapter 3").findViewById(R.id.download_chapter).getVisibility());
    }
}
