/*
 * Stores one page image of a chapter in Realm, with its source url, a downloaded flag and a local
 * directory. The string id is built from cid and url, so one chapter cannot hold the same url
 * twice. Fields marked @Ignore are memory only. The three-flag constructor builds items that carry
 * no image: its flags mark the next- or previous-chapter trigger and a loading state, and it
 * leaves id, cid and url unset. Every constructor sets the same defaults before its own values.
 */
package com.veltera.mangatoonreader.entity;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class ChapterImage extends RealmObject {
    @PrimaryKey
    private String id;
    /**
     * Declared long here, while Chapter and ChapterStatus keep cid as int.
     */
    private long cid;

    private String url;
    private boolean isDownloaded;
    private String localDir;
    @Ignore
    private int order;
    @Ignore
    private boolean isLoadNextChapter;
    @Ignore
    private boolean isLoadPrevChapter;
    @Ignore
    private boolean isAds;
    @Ignore
    private int adsType;
    @Ignore
    private int idx;
    @Ignore
    private boolean isLoading;

    public ChapterImage() {
        this.isLoadNextChapter = false;
        this.isLoadPrevChapter = false;
        this.isAds = false;
        this.adsType = -1;
        this.idx = -1;
        this.isLoading = false;

        this.id = this.getCid() + this.getUrl();
    }

    public ChapterImage(long cid, String url, String localDir, boolean isDownloaded) {
        this.isLoadNextChapter = false;
        this.isLoadPrevChapter = false;
        this.isAds = false;
        this.adsType = -1;
        this.idx = -1;
        this.isLoading = false;

        // long plus String concatenates: cid 42 and url "p1.jpg" give id "42p1.jpg".
        this.id = cid + url;
        this.cid = cid;
        this.url = url;
        this.localDir = localDir;
        this.isDownloaded = isDownloaded;
    }

    /**
     * Sets only the three flags; the defaults above are written first, then overwritten by the
     * arguments.
     */
    public ChapterImage(boolean isNext, boolean isPrev, boolean isLoading) {
        this.isLoadNextChapter = false;
        this.isLoadPrevChapter = false;
        this.isAds = false;
        this.adsType = -1;
        this.idx = -1;
        this.isLoading = false;

        this.isLoadNextChapter = isNext;
        this.isLoadPrevChapter = isPrev;
        this.isLoading = isLoading;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = this.getCid() + this.getUrl();
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getLocalDir() {
        return localDir;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public boolean isLoadNextChapter() {
        return isLoadNextChapter;
    }

    public void setLoadNextChapter(boolean loadNextChapter) {
        isLoadNextChapter = loadNextChapter;
    }

    public boolean isLoadPrevChapter() {
        return isLoadPrevChapter;
    }

    public void setLoadPrevChapter(boolean loadPrevChapter) {
        isLoadPrevChapter = loadPrevChapter;
    }

    public boolean isAds() {
        return isAds;
    }

    public void setAds(boolean ads) {
        isAds = ads;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public int getAdsType() {
        return adsType;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }
}
