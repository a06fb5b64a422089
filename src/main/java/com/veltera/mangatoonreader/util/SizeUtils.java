package com.veltera.mangatoonreader.util;

import android.content.res.Resources;

public class SizeUtils {

    /**
     * Converts dp to pixels with the screen density, e.g. 7 dp is 21 px at density 3.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
