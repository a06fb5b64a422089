// Stand-in for the Chartboost SDK (no ad ever loads here), written for this project.
package com.chartboost.sdk;

/**
 * Hears Chartboost's ad events; here only didFailToLoadRewardedVideo is ever called.
 */
public abstract class ChartboostDelegate {
    public void didCompleteRewardedVideo(String location, int reward) {
    }

    public void didFailToLoadRewardedVideo(String location) {
    }
}
