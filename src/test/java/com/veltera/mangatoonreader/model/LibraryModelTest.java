/*
 * Exercises the library models on a fresh store per test. It covers the recents, favorites and
 * downloads tabs of MangaStatusModel, chapters saved inside a MangaDetail becoming rows of their
 * own, what deleting a downloaded manga clears, and which chapter downloads count as expired. The
 * helpers save a detail for source 71 and turn chapters into ordered cid lists for comparison.
 */
package com.veltera.mangatoonreader.model;

import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.entity.ChapterStatus;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.entity.MangaStatus;
import com.veltera.mangatoonreader.util.GsonUtil;
import com.veltera.mangatoonreader.util.ModelUtil;

import io.realm.RealmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.veltera.mangatoonreader.model.MangaModelTest.config;
import static com.veltera.mangatoonreader.model.MangaModelTest.manga;
import static com.veltera.mangatoonreader.model.MangaModelTest.mids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The library's statuses, downloads and the linked chapters they rely on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryModelTest {

    /**
     * One day in milliseconds, 86,400,000, used to age the download times.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * Saving the detail also makes its chapters findable by cid through ChapterModel, as the next
     * test shows.
     */
    private static MangaDetail detailWith(long mid, Chapter... chapters) {
        MangaDetail detail = GsonUtil.getGson().fromJson("{\"mid\":" + mid + ",\"msid\":71}", MangaDetail.class);
        detail.getChapters().addAll(Arrays.asList(chapters));
        ModelUtil.getMangaDetailModel().save(detail);
        return detail;
    }

    /**
     * Keeps the input order, so the assertions also check the order a query returns.
     */
    private static List<Integer> cids(List<Chapter> chapters) {
        List<Integer> cids = new ArrayList<>();
        for (Chapter chapter : chapters) {
            cids.add(chapter.getCid());
        }
        return cids;
    }

    @Test
    public void libraryTabsFollowTheirFlagSourceAndTime() {
        for (int mid = 1; mid <= 4; mid++) {
            // Mangas 1 to 3 are in source 71 and manga 4 in source 8, so manga 4 never shows in
            // the source-71 tabs.
            ModelUtil.getMangaModel().save(manga(mid, mid == 4 ? 8 : 71, "M" + mid, "A", mid, false));
        }
        MangaStatusModel model = ModelUtil.getMangaStatusModel();
        // By the assertions below, the three flags are favorite, downloaded and recent. Manga 5
        // has a status but no stored manga, so it appears in no tab.
        model.save(new MangaStatus(1, 71, true, false, true, 100, 300));
        model.save(new MangaStatus(2, 71, false, true, true, 200, 0));
        model.save(new MangaStatus(3, 71, true, false, false, 50, 100));
        model.save(new MangaStatus(4, 8, true, true, true, 400, 400));
        model.save(new MangaStatus(5, 71, true, true, true, 500, 500));
        // Recents come largest first time first: 200 before 100. The second time, 0 against 300,
        // would give the reverse order.
        assertEquals(Arrays.asList(2L, 1L), mids(model.getAllMangaByStatusTrue("LIBRARY_RECENTS", 71)));
        assertEquals(Arrays.asList(1L, 3L), mids(model.getAllMangaByStatusTrue("LIBRARY_FAVORITES", 71)));
        assertEquals(Arrays.asList(2L), mids(model.getAllMangaByStatusTrue("LIBRARY_DOWNLOADS", 71)));

        model.setMangaStatusByLibrary(1, "LIBRARY_FAVORITES", false);
        // The flag change leaves manga 3's first time at 50, so it joins the recents last.
        model.setMangaStatusByLibrary(3, "LIBRARY_RECENTS", true);
        // Manga 6 has no status row, and setting a flag for it does not create one.
        model.setMangaStatusByLibrary(6, "LIBRARY_RECENTS", true);
        assertEquals(Arrays.asList(3L), mids(model.getAllMangaByStatusTrue("LIBRARY_FAVORITES", 71)));
        assertEquals(Arrays.asList(2L, 1L, 3L), mids(model.getAllMangaByStatusTrue("LIBRARY_RECENTS", 71)));
        assertNull(model.findOne(6));
    }

    @Test
    public void chapterSavedInsideDetailIsItsOwnRow() {
        Chapter chapter = new Chapter(11, "c11", 1, "Chapter 1", 0, new RealmList<ChapterImage>());
        detailWith(1, chapter);
        Chapter stored = ModelUtil.getChapterModel().findOneByCid(11);
        assertEquals("Chapter 1", stored.getName());

        // Saving the chapter alone updates the row the detail links to, so the read flag shows
        // through the detail. Progress is not kept and reads back as 0.
        stored.setRead(true);
        stored.setProgress(50);
        ModelUtil.getChapterModel().save(stored);
        Chapter linked = ModelUtil.getMangaDetailModel().findMangaDetailByManga(1L).getChapters().get(0);
        assertTrue(linked.isRead());
        assertEquals(0, linked.getProgress());

        Manga manga = manga(1, 71, "M", "A", 1, false);
        // MangaModel.save does not keep status and idx; they read back as null and -1.
        manga.setStatus("new");
        manga.setIdx(5);
        ModelUtil.getMangaModel().save(manga);
        assertNull(ModelUtil.getMangaModel().findOne(1).getStatus());
        assertEquals(-1, ModelUtil.getMangaModel().findOne(1).getIdx());
    }

    @Test
    public void deleteDownloadedMangaRemovesFilesAndResetsStatuses() throws Exception {
        List<File> files = new ArrayList<>();
        Chapter[] chapters = new Chapter[2];
        for (int k = 0; k < 2; k++) {
            File file = File.createTempFile("page", ".png");
            files.add(file);
            RealmList<ChapterImage> images = new RealmList<>();
            // Each chapter's only image points at a real temporary file, so the delete can be
            // checked on disk.
            images.add(new ChapterImage(11 + k, "http://img/" + k + ".png", file.getPath(), true));
            chapters[k] = new Chapter(11 + k, "c", k, "C" + k, 0, images);
            ModelUtil.getChapterStatusModel().save(new ChapterStatus(11 + k, 1, true, System.currentTimeMillis()));
        }
        detailWith(1, chapters);
        Manga manga = manga(1, 71, "M", "A", 1, false);
        ModelUtil.getMangaModel().save(manga);
        // The downloaded flag puts manga 1 in the downloads tab that the delete must empty.
        ModelUtil.getMangaStatusModel().save(new MangaStatus(1, 71, false, true, true, 1, 1));

        ModelUtil.getMangaModel().deleteDownloadedManga(manga);
        for (File file : files) {
            assertFalse(file.exists());
        }
        assertEquals(0, ModelUtil.getChapterStatusModel().countChapterDownloadedOfManga(1));
        // The image row stays but loses its local path.
        assertNull(ModelUtil.getChapterModel().findOneByCid(12).getChapterImages().get(0).getLocalDir());
        assertEquals(0, ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue("LIBRARY_DOWNLOADS", 71).size());
    }

    @Test
    public void downloadsExpireAfterTheConfiguredDays() {
        detailWith(1, new Chapter(11, "a", 1, "A", 0, null), new Chapter(12, "b", 2, "B", 0, null),
                new Chapter(13, "c", 3, "C", 0, null));
        long now = System.currentTimeMillis();
        ChapterStatusModel model = ModelUtil.getChapterStatusModel();
        model.save(new ChapterStatus(11, 1, true, now - 8 * DAY));
        model.save(new ChapterStatus(12, 1, true, now - DAY));
        // Chapter 13 is not downloaded and chapter 14 has no chapter row, so neither is listed
        // with or without a limit.
        model.save(new ChapterStatus(13, 1, false, now - 10 * DAY));
        model.save(new ChapterStatus(14, 1, true, now - 10 * DAY));
        // Without the config every download counts as expired.
        assertEquals(Arrays.asList(11, 12), cids(model.getAllChapterDownloadedExpired()));
        config("CONFIG_CHAPTER_DATE_EXPIRED", "7");
        // With a 7-day limit only chapter 11, downloaded 8 days ago, is past it; chapter 12, at 1
        // day, is not.
        assertEquals(Arrays.asList(11), cids(model.getAllChapterDownloadedExpired()));
    }
}
