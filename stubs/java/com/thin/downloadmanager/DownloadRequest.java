// Stand-in for ThinDownloadManager (not served here), written for this project.
package com.thin.downloadmanager;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One file to download. Its id is given when the request is made, so it can be kept (and
 * cancelled) before the request is added.
 */
public class DownloadRequest {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public enum Priority {
        LOW,
        NORMAL,
        HIGH
    }

    final int id = nextId.getAndIncrement();
    final Uri uri;
    Uri destinationUri;
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    DownloadStatusListener listener;
    volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    /**
     * Requests run in the order they are added, whatever their priority.
     */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public int getDownloadId() {
        return id;
    }
}
