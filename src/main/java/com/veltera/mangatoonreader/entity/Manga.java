/*
 * Stores a manga series in Realm, keyed by mid, with msid, oid, completion flag, rank, total,
 * author, name, category ids and alias strings. Categories and aliases are RealmLists of the
 * RealmLong and RealmString wrappers, since elements here must be Realm objects. Fields marked
 * @Ignore (status, ads flag, idx, adsType) are memory only, so they reset each time a row is
 * loaded. Manga(boolean) makes an item with only the ads flag set, and its persisted fields keep
 * their Java defaults.
 */
package com.veltera.mangatoonreader.entity;

import com.veltera.mangatoonreader.config.RealmLong;
import com.veltera.mangatoonreader.config.RealmString;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Manga extends RealmObject {
    @PrimaryKey
    private long mid;
    private long msid;
    private String oid;
    /**
     * Boxed, so it can be null; getCompleted() returns null as is and does not map it to false.
     */
    private Boolean completed;
    private int rank;
    private int total;
    private String author;
    private String name;
    /**
     * The no-arg and ads constructors leave both lists null; the full constructor stores the
     * caller's lists by reference.
     */
    private RealmList<RealmLong> categories;
    private RealmList<RealmString> alias;

    @Ignore
    private String status;
    @Ignore
    private boolean isAds;
    @Ignore
    private int idx;
    @Ignore
    private int adsType;

    public Manga() {
        // -1 is the starting value of adsType and idx in all three constructors.
        this.adsType = -1;
        this.idx = -1;
    }

    public Manga(boolean isAds) {
        this.adsType = -1;
        this.idx = -1;

        // mid stays 0 here, so an item built this way shares primary key 0 with any other item
        // built without a mid.
        this.isAds = isAds;
    }

    public Manga(long mid, long msid, String oid, Boolean completed, int rank, int total, String author, String name, RealmList<RealmLong> categories, RealmList<RealmString> alias) {
        this.adsType = -1;
        this.idx = -1;

        this.mid = mid;
        this.msid = msid;
        this.oid = oid;
        this.completed = completed;
        this.rank = rank;
        this.total = total;
        this.author = author;
        this.name = name;
        this.categories = categories;
        this.alias = alias;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public long getMsid() {
        return msid;
    }

    public void setMsid(long msid) {
        this.msid = msid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<RealmLong> getCategories() {
        return categories;
    }

    public void setCategories(RealmList<RealmLong> categories) {
        this.categories = categories;
    }

    public RealmList<RealmString> getAlias() {
        return alias;
    }

    public void setAlias(RealmList<RealmString> alias) {
        this.alias = alias;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isAds() {
        return isAds;
    }

    public void setAds(boolean ads) {
        isAds = ads;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getAdsType() {
        return adsType;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }
}
