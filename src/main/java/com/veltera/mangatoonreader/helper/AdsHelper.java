package com.veltera.mangatoonreader.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.CrossPromotion;
import com.veltera.mangatoonreader.util.GsonUtil;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.view.activity.UpdateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's ads on the ad SDKs. No ad network answers on this host (every load fails), so native
 * ads never arrive and showAds shows the stored cross-promotion instead.
 */
public class AdsHelper {
    /**
     * Native ads handed out so far, keyed NATIVE_CONTENT_TYPE_LIST, NATIVE_INSTALL_TYPE_LIST,
     * NATIVE_CONTENT_TYPE_READING and NATIVE_INSTALL_TYPE_READING; the screens reset them.
     */
    public static Map<String, Integer> adsTypeCountMap = new HashMap<>();
    /**
     * Native ads loaded so far, reused by index.
     */
    public static List<NativeContentAd> nativeContentAds = new ArrayList<>();
    public static List<NativeAppInstallAd> nativeInstallAds = new ArrayList<>();
    public static RewardedVideoAd mRewardedVideoAd = new RewardedVideoAd();
    /**
     * Set when MainActivity is destroyed; stops the video reloads.
     */
    public static boolean isStop = false;

    private static final String VIDEO_AD_UNIT = "rewarded_video";
    private static final int VIDEO_RELOAD_LIMIT = 3;
    private static AdsHelper instance;
    private static int videoReloads = 0;

    static {
        for (String key : new String[]{"NATIVE_CONTENT_TYPE_LIST", "NATIVE_INSTALL_TYPE_LIST",
                "NATIVE_CONTENT_TYPE_READING", "NATIVE_INSTALL_TYPE_READING"}) {
            adsTypeCountMap.put(key, 0);
        }
    }

    /**
     * Starts the ads once per process: loads the rewarded video.
     */
    public static synchronized AdsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdsHelper();
            reloadVideoAds();
        }
        return instance;
    }

    /**
     * Applies the user's consent choice. The stand-in ad requests carry no personalisation, so
     * this only makes sure the ads are started.
     */
    public static void setAdmobType(Context context, boolean isPersonalized) {
        getInstance(context);
    }

    /**
     * Asks for one native content ad; none loads here, so the callback is never run.
     */
    public static void getContentAds(Context context, AdsLoadedCallback callback) {
    }

    /**
     * Asks for one native app install ad; none loads here, so the callback is never run.
     */
    public static void getInstallAds(Context context, AdsLoadedCallback callback) {
    }

    public static void reloadVideoAds() {
        mRewardedVideoAd.loadAd(VIDEO_AD_UNIT, new AdRequest.Builder().build());
    }

    /**
     * Reloads after a failed load, at most VIDEO_RELOAD_LIMIT times per process.
     */
    public static void reloadVideoAdsWithLimit() {
        if (!isStop && videoReloads < VIDEO_RELOAD_LIMIT) {
            videoReloads++;
            reloadVideoAds();
        }
    }

    public static void showChartBoostRewardedVideo() {
        Chartboost.showRewardedVideo("Default");
    }

    /**
     * The video network to try first. The stored value "TYPE,count" (e.g. "ADMOD,0") counts how
     * often TYPE was picked in a row; once that reaches its rate in CONFIG_VIDEO_ADS_RATE_LIST,
     * the next network of CONFIG_VIDEO_ADS_LIST with a rate above 0 takes over.
     */
    public static String getCurrentAds(String key) {
        List<String> order = ModelUtil.getConfigModel().getListStringConfig("CONFIG_VIDEO_ADS_LIST");
        List<Integer> rates = ModelUtil.getConfigModel().getListIntConfig("CONFIG_VIDEO_ADS_RATE_LIST");
        String[] current = ModelUtil.getConfigModel().getStringConfig(key).split(",");
        int found = order.indexOf(current[0]);
        int index = Math.max(found, 0);
        int count = found < 0 ? 0 : Integer.parseInt(current[1]);
        for (int i = 0; i < order.size() && index < rates.size() && count >= rates.get(index); i++) {
            index = (index + 1) % order.size();
            count = 0;
        }
        ModelUtil.getConfigModel().save(new Config(key, order.get(index) + "," + (count + 1)));
        return order.get(index);
    }

    /**
     * Shows a full-screen ad unless ads are removed. No ad can show here, so the stored
     * cross-promotion (CONFIG_PROMOTION) shows its next app in turn (CONFIG_CURRENT_APP), with an
     * install button that opens UpdateActivity for that app.
     */
    public static void showAds(final Activity activity, boolean isRemoveAds) {
        Config promotion = ModelUtil.getConfigModel().findOne("CONFIG_PROMOTION");
        if (isRemoveAds || promotion == null || activity.isFinishing()) {
            return;
        }
        List<CrossPromotion.App> apps = GsonUtil.getGson().fromJson(promotion.getValue(), CrossPromotion.class).getApps();
        if (apps == null || apps.isEmpty()) {
            return;
        }
        int current = Math.max(ModelUtil.getConfigModel().getIntegerConfig("CONFIG_CURRENT_APP"), 0) % apps.size();
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_APP", (current + 1) % apps.size() + ""));
        final CrossPromotion.App app = apps.get(current);
        new MaterialDialog.Builder(activity)
                .title(app.getTitle())
                .positiveText(R.string.promotion_install)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(activity, UpdateActivity.class);
                        intent.putExtra("package", app.getPackageName());
                        intent.putExtra("title", app.getTitle());
                        intent.putExtra("url", app.getUrl());
                        activity.startActivity(intent);
                    }
                }).show();
    }
}
