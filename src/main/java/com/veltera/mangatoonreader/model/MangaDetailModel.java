package com.veltera.mangatoonreader.model;

import android.content.Context;

import com.veltera.mangatoonreader.entity.MangaDetail;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Model class used for manipulate type entity {@link MangaDetail} of items in Realm database.
 */
public class MangaDetailModel extends BaseModel<MangaDetail> {

    /**
     * Instantiates a new manga detail model.
     *
     * @param context the context
     */
    public MangaDetailModel(Context context) {
        super(MangaDetail.class, context);
    }

    /**
     * Find manga detail by manga id (mid) and manga source id (msid).
     *
     * @param mid  the manga id (mid)
     * @param msid the manga source id (msid)
     * @return the manga detail
     */
    public MangaDetail findMangaDetailByMangaAndSource(Long mid, Long msid) {
        Realm realm = getRealm();

        // Both mid and msid must match; when several rows match, only the first one found is
        // returned.
        final MangaDetail entity = realm.where(MangaDetail.class)
                .equalTo("mid", mid)
                .equalTo("msid", msid)
                .findFirst();
        final MangaDetail result = (entity == null) ? null : realm.copyFromRealm(entity);

        realm.close();

        return result;
    }

    /**
     * Find manga detail by manga id (mid).
     *
     * @param mid  the manga id (mid)
     * @return the manga detail
     */
    public MangaDetail findMangaDetailByManga(Long mid) {
        Realm realm = getRealm();

        // Matches on mid alone, so when a manga has details from several sources, any one of them
        // may be returned.
        final MangaDetail entity = realm.where(MangaDetail.class)
                .equalTo("mid", mid)
                .findFirst();
        final MangaDetail result = (entity == null) ? null : realm.copyFromRealm(entity);

        realm.close();

        return result;
    }

    /**
     * Delete manga detail of manga.
     *
     * @param id the mid
     */
    public void delete(long id) {
        // Get realm instance
        Realm realm = this.getRealm();

        // Start transaction
        realm.beginTransaction();

        // Find and delete the items of the manga in database
        RealmResults<MangaDetail> deleteEntities = realm.where(MangaDetail.class)
                .equalTo("mid", id)
                .findAll();
        // This delete takes the manga id and removes its detail rows from every source, unlike the
        // inherited delete(String), which matches on "id".
        if (deleteEntities != null && deleteEntities.size() > 0) {
            deleteEntities.deleteAllFromRealm();
        }

        // Commit transaction and close realm.
        realm.commitTransaction();
        realm.close();
    }

}
