// Stand-in for Google Mobile Ads (no ad ever loads here), written for this project.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * A native ad; none is ever made here.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
