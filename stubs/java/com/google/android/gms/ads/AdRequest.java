// Stand-in for Google Mobile Ads (no ad ever loads here), written for this project.
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing here.
 */
public class AdRequest {
    /**
     * The error every load reports: no ad to serve.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
