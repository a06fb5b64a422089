/*
 * Stores a string setting in Realm under a string key; key is the primary key, so each key holds
 * at most one value, and any other type must be stored as text.
 */
package com.veltera.mangatoonreader.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Config extends RealmObject {
    @PrimaryKey
    private String key;
    private String value;

    public Config() {
    }

    public Config(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
