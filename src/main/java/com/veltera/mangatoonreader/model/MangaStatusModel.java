package com.veltera.mangatoonreader.model;

import android.content.Context;

import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaStatus;
import com.veltera.mangatoonreader.util.ModelUtil;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class used for manipulate type entity {@link MangaStatus} of items in Realm database.
 */
public class MangaStatusModel extends BaseModel<MangaStatus> {

    /**
     * Instantiates a new manga status model.
     *
     * @param context the context
     */
    public MangaStatusModel(Context context) {
        super(MangaStatus.class, context);
    }

    /**
     * Find {@link MangaStatus} by mid.
     *
     * @param id the mid of manga
     * @return the MangaStatus
     */
    public MangaStatus findOne(long id) {
        Realm realm = getRealm();

        final MangaStatus entity = realm.where(MangaStatus.class).equalTo("mid", id).findFirst();
        final MangaStatus result = (entity == null) ? null : realm.copyFromRealm(entity);

        realm.close();

        return result;
    }

    /**
     * Get all manga by status is true.
     *
     * @param libraryType the library type
     * @param msid the manga source id
     * @return list manga
     */
    public List<Manga> getAllMangaByStatusTrue(String libraryType, long msid) {
        String key = "";

        // Only these three library types map to a flag field; any other value leaves key empty.
        switch (libraryType){
            case "LIBRARY_RECENTS":
                key = "isRecent";
                break;
            case "LIBRARY_DOWNLOADS":
                key = "isDownloaded";
                break;
            case "LIBRARY_FAVORITES":
                key = "isFavorite";
                break;
        }
        List<Manga> mangas = new ArrayList<>();
        Realm realm = getRealm();
        RealmResults<MangaStatus> entities = realm.where(MangaStatus.class)
                .equalTo(key, true)
                .equalTo("msid", msid)
                .findAllSorted(libraryType.equals("LIBRARY_FAVORITES") ? "favoriteTime" : "recentTime", Sort.DESCENDING);
        List<MangaStatus> mangaStatuses = realm.copyFromRealm(entities);
        realm.close();

        // Statuses whose manga is no longer stored are skipped; the rest keep the status order.
        for (MangaStatus mangaStatus : mangaStatuses) {
            Manga manga = ModelUtil.getMangaModel().findOne(mangaStatus.getMid());

            if (manga != null) {
                mangas.add(manga);
            }
        }
        return mangas;
    }

    /**
     * Set manga status by library type and mangaId.
     *
     * @param mangaId the manga id
     * @param libraryType the library type
     * @param status the status
     */
    public void setMangaStatusByLibrary(int mangaId, String libraryType, boolean status){
        Realm realm = getRealm();

        final MangaStatus entity = realm.where(MangaStatus.class).equalTo("mid", mangaId).findFirst();
        // When the manga has no status row, nothing is created and the call has no effect.
        if (entity != null) {
            // The detached copy is edited outside a transaction and written back by primary key;
            // an unknown libraryType writes the row back unchanged.
            final MangaStatus mangaStatus = realm.copyFromRealm(entity);
            switch (libraryType){
                case "LIBRARY_RECENTS":
                    mangaStatus.setRecent(status);
                    break;
                case "LIBRARY_DOWNLOADS":
                    mangaStatus.setDownloaded(status);
                    break;
                case "LIBRARY_FAVORITES":
                    mangaStatus.setFavorite(status);
                    break;
            }
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(mangaStatus);
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * Delete data of manga.
     *
     * @param id the mid of manga
     */
    public void delete(long id){
        // Get realm instance
        Realm realm = this.getRealm();

        // Start transaction
        realm.beginTransaction();

        // Find and delete the items of the manga in database
        RealmResults<MangaStatus> deleteEntities = realm.where(MangaStatus.class)
                .equalTo("mid", id)
                .findAll();
        // Removes every status row with this mid; an empty match still commits.
        if (deleteEntities != null && deleteEntities.size() > 0) {
            deleteEntities.deleteAllFromRealm();
        }

        // Commit transaction and close realm.
        realm.commitTransaction();
        realm.close();
    }
}
