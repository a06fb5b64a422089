// Stand-in for Google Mobile Ads (no ad ever loads here), written for this project.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layout of a native app install ad.
 */
public class NativeAppInstallAdView extends NativeAdView {
    private View storeView;
    private View iconView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getStoreView() {
        return storeView;
    }

    public void setStoreView(View storeView) {
        this.storeView = storeView;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }
}
