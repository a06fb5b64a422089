/*
 * Loads chapter pages and native ads into the reader's list item views. loadImage picks a route by
 * two tests: whether a local file exists and whether the URL ends in .mri. The routes are a
 * Picasso load from a URL or file into a Target, a worker thread that resolves and fetches the
 * page for source "8", and a worker-thread or in-line read that decodes .mri bytes through
 * DecodeUtil. A successful load passes through setImageBitmap, which caches the bitmap under the
 * page order and sets it on the UI thread; showResult then swaps the image, error and loading
 * layouts. addAds fills an item with a cached or newly fetched content or install ad, tracking
 * per-type use in AdsHelper's shared counter map.
 */
package com.veltera.mangatoonreader.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.ChapterImage;
import com.veltera.mangatoonreader.util.DecodeUtil;
import com.veltera.mangatoonreader.util.DialogUtil;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.ParseUtil;
import com.veltera.mangatoonreader.util.ValidatorUtil;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class ReadingViewHelper {

    /**
     * The cache write runs on the calling thread and its errors are only logged, so a failed write
     * still lets the image show. The key is the page order as text, so order 5 is stored as "5".
     * The view update is always posted to the UI thread, and a null bitmap leaves the view
     * unchanged.
     */
    public static void setImageBitmap(final Activity activity, ChapterImage chapterImage, final View itemView
            , final Bitmap bitmap, BitmapDiskLruCache cache) {
        try {
            cache.put(chapterImage.getOrder() + "", bitmap, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) itemView
                            .findViewById(R.id.chapter_image);
                    imageView.setImage(ImageSource.bitmap(bitmap));
                }
            }
        });
    }

    /**
     * Must run on the UI thread. A true result shows the image and hides the error layout, false
     * does the reverse, and the loading layout is hidden in both cases.
     */
    public static void showResult(View itemView, boolean result) {
        itemView.findViewById(R.id.chapter_image).setVisibility(result ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.error_layout).setVisibility(result ? View.GONE : View.VISIBLE);
        itemView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }

    /**
     * Posts showResult to the UI thread, for a load that ran on a worker thread.
     */
    private static void showResultOnUiThread(Activity activity, final View itemView, final boolean result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult(itemView, result);
            }
        });
    }

    /**
     * Fills the content-ad layout and hides the install-ad one, so one item view shows only one
     * kind. Each child view is registered on the ad view before text is set, because the getters
     * below return those registered views.
     */
    public static void addContentAds(NativeContentAd nativeContentAd, View itemView) {

        itemView.findViewById(R.id.ads_install_view).setVisibility(View.GONE);
        NativeContentAdView adView = itemView.findViewById(R.id.ads_content_view);

        adView.setAdvertiserView(adView.findViewById(R.id.ads_advertiser));
        adView.setBodyView(adView.findViewById(R.id.ads_body));
        adView.setHeadlineView(adView.findViewById(R.id.ads_headline));
        adView.setImageView(adView.findViewById(R.id.ads_image));
        adView.setLogoView(adView.findViewById(R.id.ads_logo));
        adView.setCallToActionView(adView.findViewById(R.id.ads_action));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Some aren't given images so skip it if it's the case.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (nativeContentAd.getLogo() != null) {
            BitmapDrawable drawable = ((BitmapDrawable) nativeContentAd.getLogo().getDrawable());
            ((ImageView) adView.getLogoView()).setImageBitmap(drawable.getBitmap());
        }
        if (images.size() > 0) {
            BitmapDrawable drawable = ((BitmapDrawable) images.get(0).getDrawable());
            ((ImageView) adView.getImageView()).setImageBitmap(drawable.getBitmap());
            // The first ad image also stands in for a missing logo, so the logo slot is filled
            // whenever at least one image exists.
            if (nativeContentAd.getLogo() == null) {
                ((ImageView) adView.getLogoView()).setImageBitmap(drawable.getBitmap());
            }
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Works like addContentAds for app-install ads. The store name goes in the advertiser slot and
     * the icon in the logo slot, and the first image fills a missing icon.
     */
    public static void addInstallAds(NativeAppInstallAd nativeAppInstallAd, View itemView) {

        itemView.findViewById(R.id.ads_content_view).setVisibility(View.GONE);
        NativeAppInstallAdView adView = itemView.findViewById(R.id.ads_install_view);

        adView.setBodyView(adView.findViewById(R.id.ads_body));
        adView.setStoreView(adView.findViewById(R.id.ads_advertiser));
        adView.setHeadlineView(adView.findViewById(R.id.ads_headline));
        adView.setImageView(adView.findViewById(R.id.ads_image));
        adView.setIconView(adView.findViewById(R.id.ads_logo));
        adView.setCallToActionView(adView.findViewById(R.id.ads_action));


        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // Some aren't given images so skip it if it's the case.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (nativeAppInstallAd.getIcon() != null) {
            BitmapDrawable drawable = ((BitmapDrawable) nativeAppInstallAd.getIcon().getDrawable());
            ((ImageView) adView.getIconView()).setImageBitmap(drawable.getBitmap());
        }
        if (images.size() > 0) {
            BitmapDrawable drawable = ((BitmapDrawable) images.get(0).getDrawable());
            ((ImageView) adView.getImageView()).setImageBitmap(drawable.getBitmap());
            if (nativeAppInstallAd.getIcon() == null) {
                ((ImageView) adView.getIconView()).setImageBitmap(drawable.getBitmap());
            }
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Each ChapterImage keeps an ad type (0 for content, 1 for install) and an idx, its slot in
     * the AdsHelper list or -1 when unassigned, so a recycled item shows the same ad again. A
     * per-type counter in AdsHelper.adsTypeCountMap marks the next unused cached ad. When the
     * counter has reached the list size and the item has no slot, a new ad is requested instead.
     * The callback then fills the view, records the slot and advances the counter.
     */
    public static void addAds(final Context context, final View itemView, final ChapterImage chapterImage) {

        try {
            AdsLoadedCallback adsLoadedCallback = new AdsLoadedCallback() {
                @Override
                public void onLoadedContentAds(NativeContentAd nativeAd) {
                    try {
                        addContentAds(nativeAd, itemView);
                        // The slot is the counter value before the increment; for example, counter
                        // 3 gives idx 3 and leaves the counter at 4.
                        chapterImage.setIdx(AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_READING"));
                        AdsHelper.adsTypeCountMap.put("NATIVE_CONTENT_TYPE_READING"
                                , AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_READING") + 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onLoadedInstallAds(NativeAppInstallAd nativeAd) {
                    try {
                        addInstallAds(nativeAd, itemView);
                        chapterImage.setIdx(AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_READING"));
                        AdsHelper.adsTypeCountMap.put("NATIVE_INSTALL_TYPE_READING"
                                , AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_READING") + 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // A stored type (0 or 1) is kept whatever this pick is; the pick decides only for an
            // item that has none yet.
            int randomAdType = new Random().nextInt(2);

            // Trace for a stored type 1 with a pick of 0: the first clause fails because the type
            // is not 0, and the second fails because the type is 1, so the else-if branch runs.
            if (chapterImage.getAdsType() == 0 || (randomAdType == 0 && chapterImage.getAdsType() != 1)) {
                chapterImage.setAdsType(0);
                // An item that already has a slot reuses it; otherwise it takes the next unused
                // index from the counter.
                int adIdx = chapterImage.getIdx() > -1 ? chapterImage.getIdx() :
                        AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_READING");

                // Only a fresh item with every cached ad used triggers a request; for example,
                // counter 2 and list size 2 with idx -1. An item that has a slot always reuses its
                // cached ad, even if the counter has since passed the list size.
                if (AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_READING") >= AdsHelper.nativeContentAds.size()
                        && chapterImage.getIdx() <= -1) {
                    AdsHelper.getContentAds(context, adsLoadedCallback);
                } else {
                    addContentAds(AdsHelper.nativeContentAds.get(adIdx), itemView);
                    // The counter advances only when this item takes a new slot (idx -1), so
                    // showing an item again uses up no ad.
                    AdsHelper.adsTypeCountMap.put("NATIVE_CONTENT_TYPE_READING"
                            , AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_READING") + (chapterImage.getIdx() == -1 ? 1 : 0));
                    // This line must stay after the counter update, which reads the old idx;
                    // swapping them would stop the counter from advancing.
                    chapterImage.setIdx(adIdx);
                }
            } else if (randomAdType == 1 || chapterImage.getAdsType() == 1) {
                chapterImage.setAdsType(1);
                int adIdx = chapterImage.getIdx() > -1 ? chapterImage.getIdx() :
                        AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_READING");

                if (AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_READING") >= AdsHelper.nativeInstallAds.size()
                        && chapterImage.getIdx() <= -1) {
                    AdsHelper.getInstallAds(context, adsLoadedCallback);
                } else {
                    addInstallAds(AdsHelper.nativeInstallAds.get(adIdx), itemView);
                    AdsHelper.adsTypeCountMap.put("NATIVE_INSTALL_TYPE_READING"
                            , AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_READING") + (chapterImage.getIdx() == -1 ? 1 : 0));
                    chapterImage.setIdx(adIdx);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception here resets both fields to -1, so the next call treats the item as
            // fresh. Exceptions inside the callbacks are caught and logged separately and do not
            // reach this reset.
            chapterImage.setAdsType(-1);
            chapterImage.setIdx(-1);
        }
    }

    /**
     * Shows the loading layout and hides the error layout before starting a route; each route
     * later settles the layouts through showResult.
     */
    public static void loadImage(final Context context, final BitmapDiskLruCache cache
            , final ChapterImage chapterImage, final SubsamplingScaleImageView imageView
            , final View itemView) {

        RequestCreator requestCreator = null;
        itemView.findViewById(R.id.error_layout).setVisibility(View.GONE);
        itemView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);

        try {
            // The text from the last dot onward decides the decoder; for example, ".../p1.mri"
            // gives ".mri". A URL with no dot makes substring(-1) throw, and the outer catch only
            // logs it.
            final boolean isMangaRock = chapterImage.getUrl().substring(chapterImage.getUrl().lastIndexOf('.')).equals(".mri");

            // A local copy is used only when localDir is a valid string and that file exists;
            // otherwise the page comes from the network.
            if (!ValidatorUtil.validString(chapterImage.getLocalDir()) || !(new File(chapterImage.getLocalDir()).exists())) {

                if (!isMangaRock) {
                    String urlLoad = chapterImage.getUrl();
                    // For source "8", ParseUtil resolves the page URL on a new thread, as the
                    // network is no work for the calling UI thread, and the original URL is used
                    // if it returns null. The page is then loaded on that thread too.
                    if ("8".equals(ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE").getValue())) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isSuccess = false;
                                try {
                                    String url = ParseUtil.getImage(chapterImage.getUrl());
                                    Bitmap bitmap = Picasso.with(context).load(url == null ? chapterImage.getUrl() : url).get();
                                    setImageBitmap((Activity) context, chapterImage, itemView, bitmap, cache);
                                    isSuccess = true;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                showResultOnUiThread((Activity) context, itemView, isSuccess);
                            }
                        }).start();
                    } else {
                        // Other sources load the URL through Picasso without blocking; the request
                        // is started into a Target below.
                        requestCreator = Picasso.with(context).load(urlLoad);
                    }
                } else {
                    // .mri pages are downloaded as raw bytes on a worker thread, because they need
                    // DecodeUtil's Base64 step rather than a plain image load before becoming a
                    // bitmap.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSuccess = false;
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            try {
                                byte[] buffer = new byte[4096];
                                URL url = new URL(chapterImage.getUrl());
                                // Copies the stream in 4096-byte chunks until read returns -1,
                                // then closes it.
                                try (InputStream in = url.openStream()) {
                                    for (; ; ) {
                                        int n = in.read(buffer);
                                        if (n <= 0) break;
                                        output.write(buffer, 0, n);
                                    }
                                }
                                byte[] allBytes = output.toByteArray();
                                String encoded = DecodeUtil.decodeImgMriToBase64(allBytes);
                                Bitmap bitmap = DecodeUtil.base64ToBitmap(encoded);
                                setImageBitmap((Activity) context, chapterImage, itemView, bitmap, cache);
                                isSuccess = true;
                            } catch (Exception ex) {
                            } catch (OutOfMemoryError err) {
                                // A page too large to decode shows an out-of-memory dialog, posted
                                // to the UI thread, and the item then shows its error layout.
                                isSuccess = false;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.showOutOfMemoriesError(context);
                                    }
                                });
                            }
                            showResultOnUiThread((Activity) context, itemView, isSuccess);
                        }
                    }).start();

                }

            } else if (isMangaRock) {
                // A stored .mri page is read and decoded on the calling thread in one buffer sized
                // by available(), not on a worker.
                boolean isSuccess = true;
                try {
                    InputStream is = new FileInputStream(new File(chapterImage.getLocalDir()));
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String encoded = DecodeUtil.decodeImgMriToBase64(buffer);
                    Bitmap bitmap = DecodeUtil.base64ToBitmap(encoded);
                    setImageBitmap((Activity) context, chapterImage, itemView, bitmap, cache);
                    isSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess = false;
                } catch (OutOfMemoryError err) {
                    isSuccess = false;
                    DialogUtil.showOutOfMemoriesError(context);
                }
                // The layout update is posted even from the UI thread, so it takes effect after
                // this method returns.
                showResultOnUiThread((Activity) context, itemView, isSuccess);
            } else {
                // A stored non-.mri page is loaded from its file through Picasso, like a network
                // page.
                requestCreator = Picasso.with(context).load(new File(chapterImage.getLocalDir()));
            }

            // requestCreator is set only on the Picasso routes; the thread and local-.mri routes
            // leave it null and report their own result.
            if (requestCreator != null) {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Picasso delivers Target callbacks on the main thread, so showResult runs
                        // directly here. setImageBitmap still posts the image set, so it lands
                        // just after the layouts switch.
                        showResult(itemView, true);
                        setImageBitmap((Activity) context, chapterImage, itemView, bitmap, cache);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        showResult(itemView, false);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // Picasso holds targets only weakly, so the Target is stored as the view's tag to
                // keep it alive until the load ends.
                imageView.setTag(target);
                requestCreator.into(target);
            }
        } catch (Exception ex) {
            // Exceptions raised before a route starts, such as from the URL suffix or the config
            // lookup, are only logged.
            ex.printStackTrace();
        }
    }
}
