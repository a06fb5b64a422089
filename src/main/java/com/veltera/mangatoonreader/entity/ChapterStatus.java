/*
 * Stores one row per chapter cid in Realm, recording the owning mid, whether the chapter is
 * downloaded and a downloaded time. Chapter keeps a ChapterStatus only in an @Ignore field, so the
 * two rows are matched by cid and not by a stored link.
 */
package com.veltera.mangatoonreader.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ChapterStatus extends RealmObject {
    @PrimaryKey
    private int cid;
    private long mid;
    private boolean isDownloaded;
    /**
     * Raw long; the unit is not set by this class, and the no-arg constructor leaves it at 0.
     */
    private long downloadedTime;

    public ChapterStatus() {
    }

    public ChapterStatus(int cid, long mid, boolean isDownloaded, long downloadedTime) {
        this.cid = cid;
        this.mid = mid;
        this.isDownloaded = isDownloaded;
        this.downloadedTime = downloadedTime;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public long getDownloadedTime() {
        return downloadedTime;
    }

    public void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }
}
