package com.veltera.mangatoonreader.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class FileUtil {

    /**
     * Returns the UTF-8 text of an asset file, or null when it can't be read.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName);
             Scanner scanner = new Scanner(is, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
