package com.veltera.mangatoonreader.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Map;

public class Source extends RealmObject {
    @PrimaryKey
    private int msid;
    private String name;
    /**
     * Boxed: a source the API sent without a rate has null here.
     */
    private Float rate;
    /**
     * "Enable" for a source that is listed.
     */
    private String status;
    /**
     * Language code, as in assets/languages.json.
     */
    private String language;
    /**
     * Genre id to genre name, as the API sends it. Not stored: listCategories holds the stored copy.
     */
    @Ignore
    private Map<String, String> categories;
    private RealmList<Category> listCategories;

    public int getMsid() {
        return msid;
    }

    public void setMsid(int msid) {
        this.msid = msid;
    }

    public String getName() {
        return name;
    }

    public Float getRate() {
        return rate;
    }

    public String getStatus() {
        return status;
    }

    public String getLanguage() {
        return language;
    }

    public Map<String, String> getCategories() {
        return categories;
    }

    public RealmList<Category> getListCategories() {
        return listCategories;
    }

    public void setListCategories(RealmList<Category> listCategories) {
        this.listCategories = listCategories;
    }
}
