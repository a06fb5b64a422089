package com.veltera.mangatoonreader.model;

import android.content.Context;

import com.veltera.mangatoonreader.entity.Chapter;

import io.realm.Realm;

/**
 * Model class used for manipulate type entity {@link Chapter} of items in Realm database.
 */
public class ChapterModel extends BaseModel<Chapter> {

    /**
     * Instantiates a new chapter model.
     *
     * @param context the context
     */
    public ChapterModel(Context context) {
        super(Chapter.class, context);
    }

    /**
     * Find chapter entity by cid.
     *
     * @param cid the cid
     * @return the chapter
     */
    public Chapter findOneByCid(Integer cid) {
        Realm realm = getRealm();

        // Looks up by "cid", not by "id"; returns null when no chapter matches, otherwise a
        // detached copy usable after the Realm closes.
        final Chapter entity = realm.where(Chapter.class).equalTo("cid", cid).findFirst();
        final Chapter result = (entity == null) ? null : realm.copyFromRealm(entity);

        realm.close();

        return result;
    }
}
