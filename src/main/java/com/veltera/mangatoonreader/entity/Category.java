package com.veltera.mangatoonreader.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A genre of a source. id is the key of the source's categories map, e.g. "3".
 */
public class Category extends RealmObject {
    @PrimaryKey
    private String id;
    private String name;

    public Category() {
    }

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
