package com.veltera.mangatoonreader.config;

import io.realm.RealmObject;

/**
 * One number of a list field, as Realm keeps lists of primitives. Queried as "categories.val".
 */
public class RealmLong extends RealmObject {
    private long val;

    public RealmLong() {
    }

    public RealmLong(long val) {
        this.val = val;
    }

    public long getVal() {
        return val;
    }
}
