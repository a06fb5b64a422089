// Stand-in for Google Mobile Ads (no ad ever loads here), written for this project.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * A native content ad; none is ever made here.
 */
public abstract class NativeContentAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();

    public abstract NativeAd.Image getLogo();

    public abstract List<NativeAd.Image> getImages();
}
