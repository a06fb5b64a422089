/*
 * Drives ReadingActivity, built directly from the intent that Read starts: decoded and downloaded
 * pages, moving between chapters, the settings popup, webtoon detection, scraped pages and
 * brightness. Each chapter's download runs on a thread that waits in its own looper and never
 * quits by itself. Helpers find these threads by the default "Thread-N" name and quit them before
 * settling, and the @After hook quits any that are left. waitForPages polls the main looper until
 * the reader hides its bars, which is the signal that pages are in. page finds the page view the
 * pager shows now, so size checks apply to the current page.
 */
package com.veltera.mangatoonreader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.veltera.mangatoonreader.AppTest;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.veltera.mangatoonreader.view.activity.ReadingActivity;
import com.veltera.mangatoonreader.view.activity.SourceActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import io.realm.RealmList;
import stubrunner.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics decode real image bytes, so getSWidth and getSHeight report the pages' actual
 * sizes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingTest extends AppTest {

    /** The server's .mri pages decoded, their count; the first, next and last chapter edges. */
    @Test
    public void readsDecodedPagesAndMovesBetweenChapters() {
        Activity reader = read(home(), "Night Courier");
        assertEquals("1/3", text(reader, R.id.page_count));
        assertEquals(300, page(reader).getSHeight());
        // Going back from the first page of the first chapter only shows a toast.
        click(reader, R.id.view_back);
        assertEquals(reader.getString(R.string.no_previous_chapter), ShadowToast.getTextOfLatestToast());
        // Three forwards pass the last of a chapter's three pages into the next chapter, 71042 and
        // then 71043. Each chapter is marked read once it is reached.
        for (int chapter = 2; chapter <= 3; chapter++) {
            forward(reader, 3);
            loaded(reader);
            assertEquals("Chapter " + chapter, text(reader, R.id.chapter_name));
            assertTrue(ModelUtil.getChapterModel().findOneByCid(71040 + chapter).isRead());
        }
        // Forwarding past the last chapter's last page shows the last-chapter dialog.
        forward(reader, 3);
        assertTrue(Device.texts(reader).contains(reader.getString(R.string.chapter_confirm_dialog_last_chapter)));
    }

    /** A downloaded chapter shows its own files, in order. */
    @Test
    public void downloadedChapterShowsItsFilesInOrder() throws Exception {
        MainActivity main = home();
        tap(main, "Iron Blossom");
        Chapter chapter = ModelUtil.getChapterModel().findOneByCid(71011);
        RealmList<ChapterImage> images = new RealmList<>();
        for (int n = 1; n <= 3; n++) {
            File file = new File(main.getFilesDir(), n + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                // Widths 101 to 103 with a height of 300. The width check below proves each page
                // came from its own file and in order.
                Bitmap.createBitmap(100 + n, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(new ChapterImage(71011, "http://img.stub.example/gone/" + n, file.getPath(), true));
        }
        chapter.setChapterImages(images);
        ModelUtil.getChapterModel().save(chapter);
        // null because Iron Blossom's details are already open.
        Activity reader = read(main, null);
        for (int n = 1; n <= 3; n++) {
            if (n > 1) {
                click(reader, R.id.view_forward);
            }
            assertEquals(n + "/3", text(reader, R.id.page_count));
            assertEquals(100 + n, page(reader).getSWidth());
        }
    }

    /** The settings popup switches direction and reading mode, and keeps the brightness. */
    @Test
    public void settingsPopupSwitchesModeAndDirectionAndKeepsBrightness() {
        Activity reader = read(home(), "Iron Blossom");
        View popup = popup(reader);
        // direction_right mirrors the horizontal pager with a 180° Y rotation. In the store it
        // becomes direction 2.
        popup.findViewById(R.id.direction_right).performClick();
        assertEquals(180f, reader.findViewById(R.id.horizontal_view).getRotationY(), 0);
        popup.findViewById(R.id.swipe_vertical).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.vertical_view).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.horizontal_view).getVisibility());
        MangaDetail detail = ModelUtil.getMangaDetailModel().findMangaDetailByManga(7101L);
        assertTrue(detail.getVerticalReading());
        assertEquals(2, detail.getDirection());
        SeekBar brightness = popup.findViewById(R.id.brightness_seekbar);
        brightness.setProgress(100);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly. That
        // call is what saves the value.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals("100", ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_BRIGHTNESS").getValue());
        // Reopening the popup reads the saved brightness back.
        assertEquals(100, ((SeekBar) popup(reader).findViewById(R.id.brightness_seekbar)).getProgress());
    }

    /**
     * A chapter change and leaving the reader each end that chapter's download thread;
     * leaving gives back the device's own brightness and mode, as read before the reader's.
     */
    @Test
    public void chapterChangeAndLeavingEndDownloadsAndGiveBackTheBrightness() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The device starts at brightness 120 in automatic mode. Leaving the reader must restore
        // both.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        MainActivity main = home();
        // Download threads that already exist are excluded, so the sets below hold only the
        // reader's own threads.
        Set<Thread> others = downloadThreads();
        tap(main, "Night Courier");
        tap(main, "Read");
        ActivityController<ReadingActivity> controller = Robolectric.buildActivity(ReadingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        waitForPages(controller.get());
        // While the reader is open, the system brightness setting is 255.
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        Set<Thread> first = downloadThreads();
        first.removeAll(others);
        // Three forwards move to chapter 2, which must end chapter 1's thread.
        forward(controller.get(), 3);
        waitForPages(controller.get());
        assertTrue(ended(first));
        Set<Thread> second = downloadThreads();
        second.removeAll(others);
        // Running the reader through pause, stop and destroy must end chapter 2's thread and
        // restore the device's brightness and mode.
        controller.pause().stop().destroy();
        assertTrue(ended(second));
        assertEquals(120, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    /** Five tall pages in horizontal mode offer vertical reading. */
    @Test
    public void tallPagesOfferVerticalReading() {
        Activity reader = read(home(), "Tower Climb");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Device.texts(reader).contains(reader.getString(R.string.webtoon_detect_title)));
        // Confirming the dialog switches to vertical reading and stores that choice for manga
        // 7105.
        find(dialog.getWindow().getDecorView(), reader.getString(R.string.webtoon_detect_confirm)).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.vertical_view).getVisibility());
        assertTrue(ModelUtil.getMangaDetailModel().findMangaDetailByManga(7105L).getVerticalReading());
    }

    /** Source 8 lists a chapter's pages and finds each page's image by scraping its web pages. */
    @Test
    public void scrapedSourceFindsPagesOnItsWebPages() {
        SourceActivity source = launch();
        tap(source, "Manga Scan");
        // Choosing Manga Scan and saving on first launch switches the run to source 8, and Home
        // opens on its catalogue.
        source.saveSource(null);
        Device.settle();
        Activity reader = read((MainActivity) Device.next(), "Hollow Town");
        assertEquals("1/4", text(reader, R.id.page_count));
        // The page found by scraping decodes to 200 by 300.
        assertEquals(200, page(reader).getSWidth());
        assertEquals(300, page(reader).getSHeight());
    }

    /** Opens the manga's details from Home (unless open), taps Read and lets the reader load. */
    private Activity read(MainActivity main, String manga) {
        if (manga != null) {
            tap(main, manga);
        }
        tap(main, "Read");
        Activity reader = Robolectric.buildActivity(ReadingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        loaded(reader);
        return reader;
    }

    /** Waits for the pages, then ends the download threads and lets the reader settle. */
    private void loaded(Activity reader) {
        waitForPages(reader);
        quitDownloadThreads();
        Device.settle();
    }

    /** Runs the looper until the reader hides its bars, as it does once the pages are in. */
    private static void waitForPages(Activity reader) {
        // Up to 400 rounds, each running 100 ms of looper time and sleeping 50 ms of real time so
        // background decoding can progress. On timeout it returns silently, and the assertions
        // that follow fail.
        for (int i = 0; i < 400 && reader.findViewById(R.id.header_layout).getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The live threads that wait in their own loopers for a chapter's downloads. */
    private static Set<Thread> downloadThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Unnamed threads get names of the form "Thread-N". Only live ones are collected.
            if (looper.getThread().getName().matches("Thread-\\d+") && looper.getThread().isAlive()) {
                threads.add(looper.getThread());
            }
        }
        return threads;
    }

    /** Whether the one thread given ends within five seconds. */
    private static boolean ended(Set<Thread> threads) throws InterruptedException {
        // Exactly one new download thread is expected. join waits at most 5 s for it.
        assertEquals(1, threads.size());
        Thread thread = threads.iterator().next();
        thread.join(5000);
        return !thread.isAlive();
    }

    /**
     * The thread that starts a chapter's download then waits in its own looper for good, and
     * settling would wait for it.
     */
    @After
    public void quitDownloadThreads() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().matches("Thread-\\d+")) {
                // Quitting the looper lets the waiting thread finish, so settle no longer waits on
                // it.
                looper.quit();
            }
        }
    }

    private static void forward(Activity reader, int times) {
        for (int i = 0; i < times; i++) {
            click(reader, R.id.view_forward);
        }
    }

    private static void click(Activity reader, int id) {
        reader.findViewById(id).performClick();
        // idle runs the main-thread work that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View popup(Activity reader) {
        click(reader, R.id.setting);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(Activity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    /** The image view of the page on screen. */
    private static SubsamplingScaleImageView page(Activity reader) {
        ViewPager pager = reader.findViewById(R.id.horizontal_view);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children are tagged with their position as an Integer. equals compares the
            // Integer with the Object tag.
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i).findViewById(R.id.chapter_image);
            }
        }
        throw new AssertionError("no page on screen");
    }
}
