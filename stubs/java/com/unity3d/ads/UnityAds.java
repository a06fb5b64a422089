// Stand-in for the Unity Ads SDK (no ad ever loads here), written for this project.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Unity Ads' entry point. No ad is ever ready: showing one tells the listener it failed.
 */
public class UnityAds {
    private static IUnityAdsListener listener;

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        SHOW_ERROR
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean isReady() {
        return false;
    }

    /**
     * Posts onUnityAdsError(SHOW_ERROR, ...) to the main thread.
     */
    public static void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "No ad is ready");
                }
            }
        });
    }
}
