/*
 * Realm row of one manga's library status, keyed by mid. A status is built whole through the
 * seven-argument constructor and then changed flag by flag through its setters. mid and msid can
 * only be given to the constructor. Of the three flags, only isFavorite has a getter.
 */
package com.veltera.mangatoonreader.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A manga's place in the library: recent, downloaded and favorite flags, with the times (ms) of
 * the last visit and of the last favorite change.
 */
public class MangaStatus extends RealmObject {
    @PrimaryKey
    private long mid;
    private long msid;
    private boolean isFavorite;
    private boolean isDownloaded;
    private boolean isRecent;
    private long recentTime;
    private long favoriteTime;

    /**
     * A RealmObject subclass needs this public no-argument constructor.
     */
    public MangaStatus() {
    }

    public MangaStatus(long mid, long msid, boolean isFavorite, boolean isDownloaded, boolean isRecent, long recentTime, long favoriteTime) {
        this.mid = mid;
        this.msid = msid;
        this.isFavorite = isFavorite;
        this.isDownloaded = isDownloaded;
        this.isRecent = isRecent;
        this.recentTime = recentTime;
        this.favoriteTime = favoriteTime;
    }

    public long getMid() {
        return mid;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Changing the flag leaves favoriteTime as it was; only setFavoriteTime changes that time.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    /**
     * Like setFavorite, this leaves recentTime to setRecentTime.
     */
    public void setRecent(boolean recent) {
        isRecent = recent;
    }

    public long getRecentTime() {
        return recentTime;
    }

    public void setRecentTime(long recentTime) {
        this.recentTime = recentTime;
    }

    public long getFavoriteTime() {
        return favoriteTime;
    }

    public void setFavoriteTime(long favoriteTime) {
        this.favoriteTime = favoriteTime;
    }
}
