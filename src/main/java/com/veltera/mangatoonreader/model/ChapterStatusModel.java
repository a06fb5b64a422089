package com.veltera.mangatoonreader.model;

import android.content.Context;

import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.entity.ChapterStatus;
import com.veltera.mangatoonreader.util.ModelUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Model class used for manipulate type entity {@link ChapterStatus} of items in Realm database.
 */
public class ChapterStatusModel extends BaseModel<ChapterStatus> {

    /**
     * Instantiates a new {@link ChapterStatus} model with the context to init Realm if need.
     *
     * @param context the context
     */
    public ChapterStatusModel(Context context) {
        super(ChapterStatus.class, context);
    }

    /**
     * Find {@link ChapterStatus} entity by cid.
     *
     * @param cid the cid
     * @return the ChapterStatus
     */
    public ChapterStatus findOneByCid(int cid) {
        Realm realm = getRealm();

        final ChapterStatus entity = realm.where(ChapterStatus.class).equalTo("cid", cid).findFirst();
        final ChapterStatus result = (entity == null) ? null : realm.copyFromRealm(entity);

        realm.close();

        return result;
    }

    /**
     * Get all chapter downloaded of manga.
     *
     * @param mid the mid of manga
     * @return the list of chapter
     */
    public List<Chapter> getAllChapterDownloadedOfManga(long mid) {
        List<Chapter> chapters = new ArrayList<>();

        Realm realm = getRealm();
        RealmResults<ChapterStatus> entities = realm.where(ChapterStatus.class)
                .equalTo("isDownloaded", true)
                .equalTo("mid", mid)
                .findAll();
        // Statuses are copied and the Realm closed before chapters are looked up, since each
        // lookup opens its own Realm.
        List<ChapterStatus> chapterStatuses = realm.copyFromRealm(entities);
        realm.close();

        // Statuses with no stored chapter are skipped, so the list can be shorter than
        // countChapterDownloadedOfManga.
        for (ChapterStatus chapterStatus : chapterStatuses) {
            Chapter chapter = ModelUtil.getChapterModel().findOneByCid(chapterStatus.getCid());
            if (chapter != null) {
                chapters.add(chapter);
            }
        }

        return chapters;
    }

    /**
     * Get list {@link ChapterStatus} by manga id and list chapter id.
     *
     * @param mid : manga id.
     * @param cids : list chapter id.
     * @return list {@link ChapterStatus}.
     */
    public List<ChapterStatus> getAllStatusOfChapter(long mid, Integer[] cids) {
        Realm realm = getRealm();
        // Matches statuses whose cid is any of the given ids; ids without a status give no entry,
        // so the result can be shorter than the array and need not follow its order.
        RealmResults<ChapterStatus> entities = realm
                .where(ChapterStatus.class)
                .equalTo("mid", mid)
                .in("cid", cids)
                .findAll();

        List<ChapterStatus> chapterStatuses = realm.copyFromRealm(entities);
        realm.close();
        return chapterStatuses;
    }

    /**
     * Get all downloaded chapter that was downloaded more than x days (based on the value of
     * {@code CONFIG_CHAPTER_DATE_EXPIRED} in {@link com.veltera.mangatoonreader.entity.Config} entity)
     *
     * @return list of chapter downloaded
     */
    public List<Chapter> getAllChapterDownloadedExpired() {
        List<Chapter> chapters = new ArrayList<>();

        Realm realm = getRealm();
        // The cutoff is now minus the configured days, e.g. 7 days is now minus 604,800,000 ms,
        // and anything downloaded earlier counts as expired. A missing key reads as -1, which puts
        // the cutoff one day ahead of now, so every download then counts as expired.
        RealmResults<ChapterStatus> entities = realm.where(ChapterStatus.class)
                .equalTo("isDownloaded", true)
                .lessThan("downloadedTime"
                        , new Date().getTime() - TimeUnit.DAYS.toMillis(ModelUtil.getConfigModel().getIntegerConfig("CONFIG_CHAPTER_DATE_EXPIRED")))
                .findAll();
        List<ChapterStatus> chapterStatuses = realm.copyFromRealm(entities);
        realm.close();

        for (ChapterStatus chapterStatus : chapterStatuses) {
            Chapter chapter = ModelUtil.getChapterModel().findOneByCid(chapterStatus.getCid());
            if (chapter != null) {
                chapters.add(chapter);
            }
        }

        return chapters;
    }

    /**
     * Count chapter downloaded of manga.
     *
     * @param mid the mid of manga
     * @return the number of chapter downloaded
     */
    public long countChapterDownloadedOfManga(long mid) {
        long count;
        Realm realm = getRealm();
        count = realm.where(ChapterStatus.class)
                .equalTo("isDownloaded", true)
                .equalTo("mid", mid)
                .count();
        realm.close();
        return count;
    }

    /**
     * Delete chapter downloaded.
     *
     * @param chapter       the chapter
     * @param chapterStatus the chapter status
     */
    public void deleteChapterDownloaded(Chapter chapter, ChapterStatus chapterStatus) {
        // The images are cleared first; the status is flipped only after all of them, so an
        // exception midway leaves the chapter still marked downloaded.
        for (ChapterImage chapterImage : chapter.getChapterImages()) {
            ModelUtil.getChapterImageModel().deleteChapterImageDownloaded(chapterImage);
        }
        // The status row is kept with the flag set to false rather than deleted.
        chapterStatus.setDownloaded(false);
        save(chapterStatus);
    }
}
