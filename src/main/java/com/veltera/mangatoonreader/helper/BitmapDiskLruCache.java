package com.veltera.mangatoonreader.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps bitmaps as PNG files in one folder, one file per key.
 */
public class BitmapDiskLruCache {
    private final File dir;

    public BitmapDiskLruCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /**
     * Writes the bitmap on the caller's thread, then calls asyncReponse (may be null).
     */
    public void put(String key, Bitmap bitmap, AsyncReponse asyncReponse) throws IOException {
        synchronized (this) {
            dir.mkdirs();
            OutputStream out = new FileOutputStream(new File(dir, key));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        }
        if (asyncReponse != null) {
            asyncReponse.processFinish();
        }
    }

    /**
     * The bitmap stored under key, or null.
     */
    public synchronized Bitmap get(String key) throws IOException {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
