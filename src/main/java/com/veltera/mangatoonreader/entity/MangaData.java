package com.veltera.mangatoonreader.entity;

import java.util.List;

/**
 * A source's catalogue, or its changes since a time. timestamp is in seconds.
 */
public class MangaData {
    private List<Manga> list;
    private long timestamp;

    public List<Manga> getList() {
        return list;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
