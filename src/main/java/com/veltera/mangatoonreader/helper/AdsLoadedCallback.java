package com.veltera.mangatoonreader.helper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Callback run when a native ad asked of {@link AdsHelper} has loaded.
 */
public interface AdsLoadedCallback {
    void onLoadedContentAds(NativeContentAd nativeContentAd);

    void onLoadedInstallAds(NativeAppInstallAd nativeInstallAd);
}
