package com.veltera.mangatoonreader.config;

import io.realm.RealmObject;

/**
 * One string of a list field, as Realm keeps lists of primitives.
 */
public class RealmString extends RealmObject {
    private String value;

    public RealmString() {
    }

    public RealmString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
