package com.veltera.mangatoonreader.model;

import android.content.Context;

import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.entity.ChapterStatus;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.util.ModelUtil;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Model class used for manipulate type entity {@link Manga} of items in Realm database.
 */
public class MangaModel extends BaseModel<Manga> {

    /**
     * Instantiates a new manga model.
     *
     * @param context the context
     */
    public MangaModel(Context context) {
        super(Manga.class, context);
    }

    /**
     * Get a page of up to 300 mangas by source id, filtered by the current genres and status
     * config and sorted by the current sort config. Unless in development mode, only mangas
     * listed by {@code getDefaultData()} in {@link ConfigModel} are returned, in that order.
     *
     * @param sourceId the source id
     * @param offset the index of the first manga
     * @param isDevelopment whether development mode is on
     * @return list manga by source id
     */
    public List<Manga> getMangasBySource(long sourceId, int offset, boolean isDevelopment) {
        Realm realm = getRealm();

        // All three config entries must exist; a missing one throws NullPointerException here.
        String sortBy = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SORT_BY").getValue();
        String status = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_STATUS").getValue();
        String categoriesChecked = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_GENRES").getValue();

        List<Integer> categories = new ArrayList<>();
        if (categoriesChecked != null && !categoriesChecked.isEmpty()) {
            for (String data : categoriesChecked.split(",")) {
                // The genres config is a comma list of category ids. The literal "CATEGORY_ALL_ID"
                // and empty items are skipped, so selecting only it applies no genre filter; any
                // other non-numeric item throws NumberFormatException.
                if (!data.equals("CATEGORY_ALL_ID") && !data.isEmpty()) {
                    categories.add(Integer.parseInt(data));
                }
            }
        }
        RealmQuery<Manga> mangaQuery = realm.where(Manga.class).equalTo("msid", sourceId);
        if (!isDevelopment) {
            // Outside development, only mangas listed in CONFIG_DEFAULT_DATA are returned.
            mangaQuery.in("mid", ModelUtil.getConfigModel().getDefaultData());
        }
        if (categories.size() > 0) {
            // Matches mangas that have any of the selected genres, not all of them.
            mangaQuery.in("categories.val", categories.toArray(new Integer[categories.size()]));
        }
        // "all" disables this filter; any status other than "completed" selects the mangas that
        // are not completed.
        if (!status.equals("all")) {
            mangaQuery.equalTo("completed", status.equals("completed"));
        }

        // Get filtered mangas
        List<Manga> filterMangas = mangaQuery.findAllSorted(sortBy, Sort.ASCENDING);
        try {
            // Pages hold up to 300 items starting at offset, e.g. 650 results with offset
            // 600 give items 600 to 649. A negative offset or one past the end makes subList
            // throw, and an empty list is returned.
            int toNum = (filterMangas.size() > offset + 300) ? offset + 300 : filterMangas.size();
            filterMangas = filterMangas.subList(offset, toNum);
        } catch (Exception e) {
            realm.close();
            return new ArrayList<>();
        }

        // Only the page is copied, so the Realm can be closed afterwards.
        List<Manga> mangas = realm.copyFromRealm(filterMangas);

        // Reordering by position in the default data overrides sortBy inside the page only; which
        // mangas land on each page still follows sortBy.
        if (!isDevelopment) {
            // Sort list mangas by data config
            Collections.sort(mangas, new Comparator<Manga>() {
                @Override
                public int compare(Manga m1, Manga m2) {
                    // indexOfSubList with a one-item list behaves like indexOf, giving -1 for an
                    // unlisted mid; the default data is reloaded from Realm on every comparison.
                    int index1 = Collections.indexOfSubList(
                            Arrays.asList(ModelUtil.getConfigModel().getDefaultData()),
                            Collections.singletonList(m1.getMid()));
                    int index2 = Collections.indexOfSubList(
                            Arrays.asList(ModelUtil.getConfigModel().getDefaultData()),
                            Collections.singletonList(m2.getMid()));
                    return index1 == index2 ? 0 :
                            index1 < index2 ? -1 : 1;
                }
            });
        }

        realm.close();

        return mangas;
    }

    /**
     * Get a page of up to 300 mangas by source id matching the keyword. Unless in development
     * mode, only mangas listed by {@code getDefaultData()} in {@link ConfigModel} whose name
     * contains the keyword are returned; in development mode the keyword filter on name or
     * author is applied together with the current genres config when genres are selected.
     *
     * @param sourceId the source id
     * @param keyword  the keyword
     * @param offset the index of the first manga
     * @param isDevelopment whether development mode is on
     * @return list manga by source id
     */
    public List<Manga> getMangasBySourceAndKeyword(long sourceId, String keyword, int offset, boolean isDevelopment) {
        // Genres are parsed the same way as in getMangasBySource, and a missing config entry
        // throws here too.
        String categoriesChecked = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_GENRES").getValue();
        List<Integer> categories = new ArrayList<>();
        if (categoriesChecked != null && !categoriesChecked.isEmpty()) {
            for (String data : categoriesChecked.split(",")) {
                if (!data.equals("CATEGORY_ALL_ID") && !data.isEmpty()) {
                    categories.add(Integer.parseInt(data));
                }
            }
        }
        Realm realm = getRealm();

        RealmQuery<Manga> query = realm.where(Manga.class).equalTo("msid", sourceId);
        if (!isDevelopment) {
            // Outside development, only names are searched and the genres are ignored.
            query.in("mid", ModelUtil.getConfigModel().getDefaultData())
                    .contains("name", keyword, Case.INSENSITIVE);
        } else {
            // In development the keyword is matched on name or author, within the selected genres
            // when there are any.
            if (categories.size() > 0) {
                query.in("categories.val", categories.toArray(new Integer[categories.size()]));
            }
            query.beginGroup().contains("name", keyword, Case.INSENSITIVE)
                    .or()
                    .contains("author", keyword, Case.INSENSITIVE).endGroup();
        }

        // Get filtered mangas
        List<Manga> filterMangas = query.findAll();
        // The results are unsorted; paging works as in getMangasBySource.
        try {
            int toNum = (filterMangas.size() > offset + 300) ? offset + 300 : filterMangas.size();
            filterMangas = filterMangas.subList(offset, toNum);
        } catch (Exception e) {
            realm.close();
            return new ArrayList<>();
        }

        List<Manga> mangas = realm.copyFromRealm(filterMangas);
        realm.close();

        return mangas;
    }

    /**
     * Find manga by manga id.
     *
     * @param id the mid
     * @return the manga
     */
    public Manga findOne(long id) {
        Realm realm = getRealm();

        final Manga entity = realm.where(Manga.class).equalTo("mid", id).findFirst();
        final Manga result = (entity == null) ? null : realm.copyFromRealm(entity);

        realm.close();

        return result;
    }

    /**
     * Delete manga by manga id.
     *
     * @param id the mid
     */
    public void delete(long id) {
        // Get realm instance
        Realm realm = this.getRealm();

        // Start transaction
        realm.beginTransaction();

        // Find and delete the items of the manga in database
        RealmResults<Manga> deleteEntities = realm.where(Manga.class)
                .equalTo("mid", id)
                .findAll();
        if (deleteEntities != null && deleteEntities.size() > 0) {
            deleteEntities.deleteAllFromRealm();
        }

        // Commit transaction and close realm.
        realm.commitTransaction();
        realm.close();

        // Detail and status rows are removed after the manga's transaction commits, each in its
        // own transaction; this method does not touch chapters or downloaded files.
        ModelUtil.getMangaDetailModel().delete(id);
        ModelUtil.getMangaStatusModel().delete(id);
    }


    /**
     * Count all manga by manga source id.
     *
     * @param sourceId the source id
     * @return the number of mangas
     */
    public long countBySourceId(long sourceId) {
        long count;
        Realm realm = getRealm();
        count = realm.where(Manga.class).equalTo("msid", sourceId).count();
        realm.close();
        return count;
    }

    /**
     * Delete downloaded manga.
     *
     * @param manga the manga
     */
    public void deleteDownloadedManga(Manga manga) {
        // The library flag is cleared first, then each downloaded chapter's files are removed and
        // its status reset.
        ModelUtil.getMangaStatusModel().setMangaStatusByLibrary((int) manga.getMid(), "LIBRARY_DOWNLOADS", false);
        List<Chapter> chapters = ModelUtil.getChapterStatusModel().getAllChapterDownloadedOfManga(manga.getMid());
        for (int i = 0; i < chapters.size(); i++) {
            // The chapter was found through a downloaded status with this cid, so a status row is
            // expected here.
            ChapterStatus chapterStatus = ModelUtil.getChapterStatusModel().findOneByCid(chapters.get(i).getCid());
            for (ChapterImage chapterImage : chapters.get(i).getChapterImages()) {
                ModelUtil.getChapterImageModel().deleteChapterImageDownloaded(chapterImage);
            }
            chapterStatus.setDownloaded(false);
            ModelUtil.getChapterStatusModel().save(chapterStatus);
        }
    }

    /**
     * All mangas are written in one transaction. Each is tagged with msid before copying, so the
     * given source id replaces whatever the objects carried, and the passed objects are modified.
     */
    public void saveListManga(final List<Manga> mangas, final Long msid){
        // Get Realm instance
        Realm realm = getRealm();

        realm.beginTransaction();

        // Copy Manga list to Realm then commit transaction.
        for (Manga manga : mangas){
            manga.setMsid(msid);
            realm.copyToRealmOrUpdate(manga);
        }
        realm.commitTransaction();
        realm.close();
    }

}
