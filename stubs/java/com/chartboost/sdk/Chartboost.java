// Stand-in for the Chartboost SDK (no ad ever loads here), written for this project.
package com.chartboost.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Chartboost's entry point. No video ever loads: showing one tells the delegate it failed.
 */
public class Chartboost {
    private static ChartboostDelegate delegate;

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * Posts didFailToLoadRewardedVideo(location) to the main thread.
     */
    public static void showRewardedVideo(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didFailToLoadRewardedVideo(location);
                }
            }
        });
    }
}
