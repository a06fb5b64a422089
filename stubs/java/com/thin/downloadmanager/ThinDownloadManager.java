// Stand-in for ThinDownloadManager (not served here), written for this project.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads each request's URI to its destination file on a pool of threads, following
 * redirects, and tells its listener the progress, completion or failure on the main thread.
 */
public class ThinDownloadManager {
    public static final int ERROR_DOWNLOAD_CANCELLED = -1;
    private static final int MAX_REDIRECTS = 5;

    private final ExecutorService pool;
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThinDownloadManager(int threadPoolSize) {
        pool = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThinDownloadManager");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Queues the request and returns its id.
     */
    public int add(final DownloadRequest request) {
        requests.put(request.id, request);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
                requests.remove(request.id);
            }
        });
        return request.id;
    }

    /**
     * Stops the request with that id; its listener hears onDownloadFailed with
     * ERROR_DOWNLOAD_CANCELLED. Returns 1 if it was queued or running, else 0.
     */
    public int cancel(int id) {
        DownloadRequest request = requests.get(id);
        if (request == null) {
            return 0;
        }
        request.cancelled = true;
        return 1;
    }

    /**
     * Cancels every request, as cancel does, and ends the pool's threads once they are idle.
     */
    public void release() {
        for (DownloadRequest request : requests.values()) {
            request.cancelled = true;
        }
        pool.shutdown();
    }

    private void download(DownloadRequest request) {
        File file = new File(request.destinationUri.getPath());
        int errorCode = 0;
        String errorMessage = null;
        for (int attempt = 0; attempt <= request.retryPolicy.maxRetries && !request.cancelled; attempt++) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(request.uri.toString());
                for (int redirects = 0; ; redirects++) {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(request.retryPolicy.timeoutMs);
                    connection.setReadTimeout(request.retryPolicy.timeoutMs);
                    connection.setInstanceFollowRedirects(false);
                    int status = connection.getResponseCode();
                    if (status / 100 == 3 && redirects < MAX_REDIRECTS && connection.getHeaderField("Location") != null) {
                        url = new URL(url, connection.getHeaderField("Location"));
                        connection.disconnect();
                    } else if (status / 100 != 2) {
                        throw new HttpStatusException(status);
                    } else {
                        break;
                    }
                }
                if (copy(request, connection, file)) {
                    postComplete(request);
                    return;
                }
            } catch (HttpStatusException e) {
                errorCode = e.status;
                errorMessage = "HTTP " + e.status;
            } catch (IOException e) {
                errorCode = 0;
                errorMessage = e.toString();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            file.delete();
        }
        if (request.cancelled) {
            file.delete();
            errorCode = ERROR_DOWNLOAD_CANCELLED;
            errorMessage = "Download cancelled";
        }
        postFailed(request, errorCode, errorMessage);
    }

    /**
     * Writes the body to file, reporting each new percent; false if the request was cancelled.
     */
    private boolean copy(final DownloadRequest request, HttpURLConnection connection, File file) throws IOException {
        final long total = connection.getContentLengthLong();
        long done = 0;
        int lastPercent = -1;
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (request.cancelled) {
                    return false;
                }
                out.write(buffer, 0, n);
                done += n;
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    final long downloaded = done;
                    post(request, new Runnable() {
                        @Override
                        public void run() {
                            request.listener.onProgress(request.id, total, downloaded, percent);
                        }
                    });
                }
            }
        }
        return !request.cancelled;
    }

    private void postComplete(final DownloadRequest request) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.listener.onDownloadComplete(request.id);
            }
        });
    }

    private void postFailed(final DownloadRequest request, final int errorCode, final String errorMessage) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.listener.onDownloadFailed(request.id, errorCode, errorMessage);
            }
        });
    }

    private void post(DownloadRequest request, Runnable callback) {
        if (request.listener != null) {
            mainHandler.post(callback);
        }
    }

    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }
}
