// Stand-in for Google Mobile Ads (no ad ever loads here), written for this project.
package com.google.android.gms.ads.reward;

/**
 * The reward of a watched video; none is ever granted here.
 */
public interface RewardItem {
}
