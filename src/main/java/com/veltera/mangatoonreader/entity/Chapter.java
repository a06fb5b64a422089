/*
 * Stores one chapter in Realm, keyed by cid, with its order, name, update time, a list of
 * ChapterImage rows and a read flag. Fields marked @Ignore (progress, download state, download
 * ids, the list-image flag and the ChapterStatus) are kept only in memory and are never written to
 * Realm. Both constructors set the same defaults first, so a fresh Chapter starts unread, not
 * downloading, with an empty image list and an empty id list. Callers go through the getters and
 * setters.
 */
package com.veltera.mangatoonreader.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Chapter extends RealmObject {
    @PrimaryKey
    private int cid;
    private String oid;
    private int order;
    private String name;
    private long updatedAt;
    private RealmList<ChapterImage> chapterImages;
    /**
     * Boxed Boolean, so a stored row can hold null; isRead() turns null into false, while
     * getRead() returns the raw value.
     */
    private Boolean isRead;

    @Ignore
    private int progress;
    @Ignore
    private boolean isDownloading;
    @Ignore
    private List<Integer> downloadIds;
    @Ignore
    private boolean isDownloadListImage;
    @Ignore
    private ChapterStatus chapterStatus;

    public Chapter() {
        this.chapterImages = new RealmList<>();
        this.isRead = false;
        this.isDownloading = false;
        this.isDownloadListImage = false;
        this.downloadIds = new ArrayList<>();
    }

    public Chapter(int cid, String oid, int order, String name, long updatedAt, RealmList<ChapterImage> chapterImages) {
        this.chapterImages = new RealmList<>();
        this.isRead = false;
        this.isDownloading = false;
        this.isDownloadListImage = false;
        this.downloadIds = new ArrayList<>();

        this.cid = cid;
        this.oid = oid;
        this.order = order;
        this.name = name;
        this.updatedAt = updatedAt;
        // Replaces the empty list made above with the caller's list, by reference; a null argument
        // leaves chapterImages null.
        this.chapterImages = chapterImages;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public RealmList<ChapterImage> getChapterImages() {
        return chapterImages;
    }

    public void setChapterImages(RealmList<ChapterImage> chapterImages) {
        this.chapterImages = chapterImages;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public List<Integer> getDownloadIds() {
        return downloadIds;
    }

    public void setDownloadIds(List<Integer> downloadIds) {
        this.downloadIds = downloadIds;
    }

    public boolean isDownloadListImage() {
        return isDownloadListImage;
    }

    public void setDownloadListImage(boolean downloadListImage) {
        isDownloadListImage = downloadListImage;
    }

    public boolean isRead() {
        // Null counts as unread: a row stored with isRead null gives false here but null from
        // getRead().
        return this.isRead == null ? false : this.isRead;
    }

    /**
     * Overloaded with setRead(Boolean): a primitive argument picks this one and is autoboxed,
     * while a Boolean variable, null included, picks the other.
     */
    public void setRead(boolean read) {
        this.isRead = read;
    }

    public Boolean getRead() {
        return isRead;
    }

    public void setRead(Boolean read) {
        isRead = read;
    }

    public ChapterStatus getChapterStatus() {
        return chapterStatus;
    }

    public void setChapterStatus(ChapterStatus chapterStatus) {
        this.chapterStatus = chapterStatus;
    }
}
