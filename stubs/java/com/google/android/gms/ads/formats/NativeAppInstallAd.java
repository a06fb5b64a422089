// Stand-in for Google Mobile Ads (no ad ever loads here), written for this project.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * A native app install ad; none is ever made here.
 */
public abstract class NativeAppInstallAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getPrice();

    public abstract CharSequence getStore();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();
}
