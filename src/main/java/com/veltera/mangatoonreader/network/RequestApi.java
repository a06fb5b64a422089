/*
 * Builds one Retrofit client for RequestApiTemplate and hands it out. getAPI builds the client on
 * first use, and createRequestAPI rebuilds it whenever called. Both methods are synchronized on
 * the class, so a read never sees a half-finished rebuild. The base URL is read once at build
 * time, so a changed stored URL takes effect only after createRequestAPI runs again.
 */
package com.veltera.mangatoonreader.network;

import android.os.Handler;
import android.os.Looper;

import com.veltera.mangatoonreader.config.AppConfig;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.util.GsonUtil;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.ValidatorUtil;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the API client. Callbacks of enqueued calls run on the main thread.
 */
public class RequestApi {
    private static RequestApiTemplate api;

    public static synchronized RequestApiTemplate getAPI() {
        if (api == null) {
            createRequestAPI();
        }
        return api;
    }

    /**
     * Builds the client again, on the stored CONFIG_API_URL_ANDROID when it is set, else on
     * {@link AppConfig#API_URL}.
     */
    public static synchronized void createRequestAPI() {
        Config config = ModelUtil.getConfigModel().findOne("CONFIG_API_URL_ANDROID");
        // A missing row, or a value that validString rejects, falls back to the built-in API_URL.
        String baseUrl = config != null && ValidatorUtil.validString(config.getValue()) ? config.getValue() : AppConfig.API_URL;
        // Retrofit rejects a base URL that does not end in "/", so a stored URL must end in one,
        // as API_URL does.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        // Each callback is posted to the main thread's queue, so callback code may
                        // touch views, and callbacks run in the order they were posted.
                        new Handler(Looper.getMainLooper()).post(runnable);
                    }
                })
                .build()
                .create(RequestApiTemplate.class);
    }
}
