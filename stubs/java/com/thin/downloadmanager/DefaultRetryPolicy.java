// Stand-in for ThinDownloadManager (not served here), written for this project.
package com.thin.downloadmanager;

/**
 * Timeouts and retries of a download: 5 s to connect and between reads, one retry.
 */
public class DefaultRetryPolicy {
    final int timeoutMs = 5000;
    final int maxRetries = 1;
}
