/*
 * Realm record of one manga's details, keyed by mid. It holds the series data sent by the API, its
 * genre ids and chapter list, and the reader's own state: the chapter last opened and the layout
 * flags. Every field has a getter except isWebtoon, and every field has a setter except mid and
 * chapters. Of the flags, only isVerticalReading is read here, through a getter that turns null
 * into false. categories stays null until it is set, while chapters starts as an empty list.
 */
package com.veltera.mangatoonreader.entity;

import com.veltera.mangatoonreader.config.RealmLong;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MangaDetail extends RealmObject {
    /**
     * As the primary key, two details with the same mid refer to one Realm row.
     */
    @PrimaryKey
    private long mid;
    /**
     * msid is a long here, while Source declares its msid primary key as an int.
     */
    private long msid;
    private String oid;
    private String name;
    private String author;
    private String description;
    private int rank;
    private int totalChapters;
    private boolean completed;
    /**
     * 1 reads from left to right; any other value from right to left.
     */
    private int direction;
    /**
     * Last update of the series, in seconds.
     */
    private long lastUpdate;
    /**
     * Genre ids, the keys of the source's categories.
     */
    private RealmList<RealmLong> categories;
    /**
     * The list is created in the constructor and has no setter, so callers add chapters to this
     * list instead of replacing it.
     */
    private RealmList<Chapter> chapters;
    /**
     * The chapter last opened; -1 until a chapter is opened. The API does not send it.
     */
    private int cid;
    /**
     * Added by schema version 1, so boxed; null reads as false.
     */
    private Boolean isWebtoon;
    private Boolean isVerticalReading;

    /**
     * A RealmObject needs a public no-argument constructor, and Gson also uses it when one exists,
     * so a new detail starts with cid -1 and an empty chapter list unless the data sets them.
     */
    public MangaDetail() {
        this.cid = -1;
        this.chapters = new RealmList<>();
    }

    public long getMid() {
        return mid;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getTotalChapters() {
        return totalChapters;
    }

    public void setTotalChapters(int totalChapters) {
        this.totalChapters = totalChapters;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public RealmList<RealmLong> getCategories() {
        return categories;
    }

    public void setCategories(RealmList<RealmLong> categories) {
        this.categories = categories;
    }

    public RealmList<Chapter> getChapters() {
        return chapters;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setWebtoon(boolean webtoon) {
        isWebtoon = webtoon;
    }

    /**
     * Comparing with null first avoids the exception that unboxing a null Boolean would throw.
     */
    public boolean getVerticalReading() {
        return isVerticalReading != null && isVerticalReading;
    }

    /**
     * The boxed field is given true or false here, never null, so after any call the getter
     * returns exactly this value.
     */
    public void setVerticalReading(boolean verticalReading) {
        isVerticalReading = verticalReading;
    }
}
