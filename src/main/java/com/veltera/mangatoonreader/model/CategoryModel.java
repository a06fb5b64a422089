package com.veltera.mangatoonreader.model;

import android.content.Context;

import com.veltera.mangatoonreader.entity.Category;

import io.realm.Realm;

/**
 * Model class used for manipulate type entity {@link Category} of items in Realm database.
 */
public class CategoryModel extends BaseModel<Category> {

    /**
     * Instantiates a new {@link Category} model with the context to init Realm if need.
     *
     * @param context the context
     */
    public CategoryModel(Context context) {
        super(Category.class, context);
    }

    /**
     * Overloads the inherited findOne(Integer) to query "id" with a String; returns null or a
     * detached copy.
     */
    public Category findOne(String id) {
        Realm realm = getRealm();

        final Category entity = realm.where(Category.class).equalTo("id", id).findFirst();
        final Category result = (entity == null) ? null : realm.copyFromRealm(entity);

        realm.close();

        return result;
    }

}
