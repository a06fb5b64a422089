/*
 * Binds an ad row in the manga list as either a native content ad or a native app-install ad.
 * Preloaded ads come from AdsHelper's two lists, and adsTypeCountMap holds a per-type counter of
 * slots handed out. The chosen type and list index are stored on the Manga item, so rebinding a
 * recycled row shows the same ad. When a type's preloaded ads run out, a new one is requested from
 * AdsHelper and shown through a callback.
 */
package com.veltera.mangatoonreader.view.holder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.helper.AdsHelper;
import com.veltera.mangatoonreader.helper.AdsLoadedCallback;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.Random;

public class MangaAdsViewHolder extends BaseViewHolder<Manga> {
    /**
     * Used to request new ads from AdsHelper once the preloaded ones run out.
     */
    private Context context;

    public MangaAdsViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    @Override
    public void bindViewHolder(View view, final Manga manga) {
        try {
            // Used only when the preloaded list is exhausted. When the ad arrives it is shown, the
            // item takes the type's current counter as its index, and the counter goes up by one,
            // so a later rebind takes the stored-index path.
            AdsLoadedCallback adsLoadedCallback = new AdsLoadedCallback() {
                @Override
                public void onLoadedContentAds(NativeContentAd nativeContentAd) {
                    try {
                        setContentAds(nativeContentAd);

                        manga.setIdx(AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_LIST"));
                        AdsHelper.adsTypeCountMap.put("NATIVE_CONTENT_TYPE_LIST", (AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_LIST") + 1));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onLoadedInstallAds(NativeAppInstallAd nativeInstallAd) {
                    try {
                        setInstallAds(nativeInstallAd);

                        manga.setIdx(AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_LIST"));
                        AdsHelper.adsTypeCountMap.put("NATIVE_INSTALL_TYPE_LIST", (AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_LIST") + 1));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            // 0 = native content ad, 1 = native app install ad; a type stored by an earlier bind
            // is kept, so the item shows the same ad again.
            int adsType = new Random().nextInt(2);
            // Stored 0 always gives content and stored 1 always gives install; any other stored
            // value follows the random draw.
            if (manga.getAdsType() == 0 || (adsType == 0 && manga.getAdsType() != 1)) {
                manga.setAdsType(0);

                // An item with a stored index reuses it; a new item takes the next unused slot,
                // given by the counter.
                int idx = 0;
                if(manga.getIdx() > -1){
                    idx = manga.getIdx();
                }else{
                    idx = AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_LIST");
                }

                // Preloaded ads are used while the counter is below the list size, or always for
                // an item that already holds an index. Example: with three preloaded ads and a
                // counter of 1, a new item shows ad 1, stores index 1 and moves the counter to 2;
                // rebinding it shows ad 1 again and leaves the counter at 2. A new item at counter
                // 3 requests a new ad instead.
                if ((AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_LIST") < AdsHelper.nativeContentAds.size() || manga.getIdx() > -1)) {
                    setContentAds(AdsHelper.nativeContentAds.get(idx));

                    // The counter advances only for an item that had no index, so a rebind never
                    // takes another slot.
                    AdsHelper.adsTypeCountMap.put("NATIVE_CONTENT_TYPE_LIST", (AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_LIST") + (manga.getIdx() == -1 ? 1 : 0)));
                    manga.setIdx(idx);

                }else{
                    AdsHelper.getContentAds(context, adsLoadedCallback);
                }

            }else if (adsType == 1 || manga.getAdsType() == 1) {
                // Mirrors the content branch, using the install list and its counter.
                manga.setAdsType(1);

                int idx = 0;
                if(manga.getIdx() > -1){
                    idx = manga.getIdx();
                }else{
                    idx = AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_LIST");
                }

                if ((AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_LIST") < AdsHelper.nativeInstallAds.size() || manga.getIdx() > -1)) {
                    setInstallAds(AdsHelper.nativeInstallAds.get(idx));

                    AdsHelper.adsTypeCountMap.put("NATIVE_INSTALL_TYPE_LIST", (AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_LIST") + (manga.getIdx() == -1 ? 1 : 0)));
                    manga.setIdx(idx);
                }else{
                    AdsHelper.getInstallAds(context, adsLoadedCallback);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure clears the stored choice, so the next bind picks a type and a slot
            // afresh.
            manga.setAdsType(-1);
            manga.setIdx(-1);
        }
    }

    /**
     * Switches the row to the content layout, registers its asset views with the ad view and fills
     * them. The image uses the logo when present, otherwise the first image, read as a
     * BitmapDrawable; with neither, the image view keeps whatever it held before. setNativeAd runs
     * last, after all asset views are registered.
     */
    private void setContentAds(NativeContentAd nativeContentAd){
        itemView.findViewById(R.id.ads_install).setVisibility(View.GONE);

        NativeContentAdView adContentView = itemView.findViewById(R.id.ads_content);
        adContentView.setVisibility(View.VISIBLE);

        adContentView.setImageView(adContentView.findViewById(R.id.ads_image));
        adContentView.setHeadlineView(adContentView.findViewById(R.id.ads_headline));
        adContentView.setBodyView(adContentView.findViewById(R.id.ads_body));
        adContentView.setCallToActionView(adContentView.findViewById(R.id.ads_action));

        ((TextView) adContentView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adContentView.getBodyView()).setText(nativeContentAd.getBody());
        ((Button) adContentView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        if (nativeContentAd.getLogo() != null || nativeContentAd.getImages().size() > 0) {
            BitmapDrawable bd = (BitmapDrawable) ((nativeContentAd.getLogo() == null ? nativeContentAd.getImages().get(0) : nativeContentAd.getLogo())).getDrawable();
            ((ImageView) adContentView.getImageView()).setImageBitmap(bd.getBitmap());
        }

        adContentView.setNativeAd(nativeContentAd);
    }

    /**
     * Works like setContentAds for app-install ads, but prefers the icon over the first image. The
     * headline gets the price in parentheses when one is given: a price of "Free" yields "Headline
     * (Free)".
     */
    private void setInstallAds(NativeAppInstallAd nativeInstallAd){
        itemView.findViewById(R.id.ads_content).setVisibility(View.GONE);

        NativeAppInstallAdView adInstallView = itemView.findViewById(R.id.ads_install);
        adInstallView.setVisibility(View.VISIBLE);

        adInstallView.setHeadlineView(adInstallView.findViewById(R.id.ads_headline));
        adInstallView.setImageView(adInstallView.findViewById(R.id.ads_image));
        adInstallView.setBodyView(adInstallView.findViewById(R.id.ads_body));
        adInstallView.setCallToActionView(adInstallView.findViewById(R.id.ads_action));

        ((TextView) adInstallView.getHeadlineView()).setText(nativeInstallAd.getHeadline() + (nativeInstallAd.getPrice() == null ? "" : " (" + nativeInstallAd.getPrice() + ")"));
        ((TextView) adInstallView.getBodyView()).setText(nativeInstallAd.getBody());
        ((Button) adInstallView.getCallToActionView()).setText(nativeInstallAd.getCallToAction());

        if (nativeInstallAd.getIcon() != null || nativeInstallAd.getImages().size() > 0) {
            BitmapDrawable bd = (BitmapDrawable) ((nativeInstallAd.getIcon() == null ? nativeInstallAd.getImages().get(0) : nativeInstallAd.getIcon())).getDrawable();
            ((ImageView) adInstallView.getImageView()).setImageBitmap(bd.getBitmap());
        }

        adInstallView.setNativeAd(nativeInstallAd);
    }
}
