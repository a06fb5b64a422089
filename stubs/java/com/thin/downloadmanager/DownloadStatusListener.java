// Stand-in for ThinDownloadManager (not served here), written for this project.
package com.thin.downloadmanager;

/**
 * Hears how a download goes, on the main thread.
 */
public interface DownloadStatusListener {
    void onDownloadComplete(int id);

    /**
     * errorCode: the HTTP status of a refused request, 0 for an I/O error,
     * {@link ThinDownloadManager#ERROR_DOWNLOAD_CANCELLED} after cancel.
     */
    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
