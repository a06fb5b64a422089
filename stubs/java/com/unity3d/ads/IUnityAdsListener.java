// Stand-in for the Unity Ads SDK (no ad ever loads here), written for this project.
package com.unity3d.ads;

/**
 * Hears Unity Ads' events; here only onUnityAdsError is ever called.
 */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
