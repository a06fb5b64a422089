/*
 * Retrofit interface for the manga backend: the relative paths resolve against the base URL the
 * Retrofit instance is built with, while the three absolute URLs are used as written. Each method
 * only builds a Call; nothing is sent until the caller runs it with enqueue or execute, as
 * UpdateSyncJob does for getMangaDetail.
 */
package com.veltera.mangatoonreader.network;

import com.veltera.mangatoonreader.config.RealmString;
import com.veltera.mangatoonreader.entity.BaseResponse;
import com.veltera.mangatoonreader.entity.CrossPromotion;
import com.veltera.mangatoonreader.entity.MangaData;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.entity.RequestAPIReponse;
import com.veltera.mangatoonreader.entity.RequestStatusReponse;
import com.veltera.mangatoonreader.entity.SourceResponse;

import io.realm.RealmList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RequestApiTemplate {
    @GET("sources")
    Call<SourceResponse> fetchAllSourceByCountry(@Query("country") String country);

    @GET("catalog")
    Call<BaseResponse<MangaData>> fetchAllMangaBySourceAndCountry(@Query("msid") String msid, @Query("country") String country);

    /**
     * UpdateSyncJob passes the stored lastUpdate here in the same unit it keeps it, which it
     * treats as seconds.
     */
    @GET("info")
    Call<BaseResponse<MangaDetail>> getMangaDetail(@Query("country") String country, @Query("mid") long mid, @Query("last") long lastUpdate);

    /**
     * Page list arrives as a RealmList of RealmString, so it can be stored in Realm without
     * conversion.
     */
    @GET("pages")
    Call<BaseResponse<RealmList<RealmString>>> getChapterImages(@Query("cid") long cid, @Query("msid") String msid, @Query("country") String country);

    /**
     * The timestamp goes out as a string query parameter, unlike the long used by getMangaDetail.
     */
    @GET("sync")
    Call<BaseResponse<MangaData>> updateMangaBySourceAndCountryAndTimestamp(@Query("msid") String msid, @Query("country") String country, @Query("timestamp") String timestamp);

    @GET("https://storage.example/cross_config_manga_toon.json?dl=1")
    Call<CrossPromotion> getPromotionDetail();

    @GET("https://storage.example/Android/manga-trend/endpoint.json")
    Call<RequestAPIReponse> getAPI();

    @GET("https://storage.example/Android/manga-toon/configuration_android_mangatoon_v101.json")
    Call<RequestStatusReponse> getStatus();
}
