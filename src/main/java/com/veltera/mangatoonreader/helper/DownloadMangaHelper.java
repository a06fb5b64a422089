/*
 * Fetches every manga of one source from the API and stores it locally, driving a loading overlay
 * while the work runs. The Retrofit callback hands a received response to a new worker thread.
 * That thread saves the list and a per-source timestamp config, posting the status text and the
 * final hide-and-notify step back to the UI thread. A failed call hides the overlay and shows
 * either a network dialog or a generic error dialog. The context must be an Activity, since every
 * UI hop casts it to one.
 */
package com.veltera.mangatoonreader.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.BaseResponse;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaData;
import com.veltera.mangatoonreader.network.RequestApi;
import com.veltera.mangatoonreader.util.DialogUtil;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.NetworkUtil;
import com.veltera.mangatoonreader.util.ValidatorUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadMangaHelper {

    public static void downloadMangaOfSource(final Context context, final RelativeLayout loadingLayout
            , final TextView loadingMessage, final String source, final AsyncReponse asyncReponse) {

        loadingLayout.setVisibility(View.VISIBLE);
        loadingMessage.setText(context.getString(R.string.loading_manga));
        // The country argument is fixed. The source is passed as given and later parsed as a long,
        // so a non-numeric source throws on the worker thread during the save.
        Call<BaseResponse<MangaData>> call = RequestApi.getAPI().fetchAllMangaBySourceAndCountry(source, "United State");
        call.enqueue(new Callback<BaseResponse<MangaData>>() {
            @Override
            public void onResponse(Call<BaseResponse<MangaData>> call, final Response<BaseResponse<MangaData>> response) {
                // Retrofit delivers callbacks on the Android main thread, so the list save is
                // moved to its own thread to keep the UI responsive.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An invalid response skips the save but still reaches the hide-and-notify
                        // step below, so processFinish runs for every received response.
                        if (ValidatorUtil.validResponse(response)) {

                            MangaData mangaData = response.body().getData();
                            List<Manga> listManga = mangaData.getList();

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingMessage.setText(context.getString(R.string.installing_manga));
                                }
                            });

                            // The timestamp is written only after the list is saved, under a key
                            // built from the source id; for example, source "3" gives
                            // CONFIG_TIMESTAMP_OF_SOURCE_3.
                            ModelUtil.getMangaModel().saveListManga(listManga, Long.parseLong(source));
                            ModelUtil.getConfigModel().save(new Config("CONFIG_TIMESTAMP_OF_SOURCE_"
                                    + source, mangaData.getTimestamp() + ""));
                        }

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                // The overlay is hidden before the caller is notified, on the UI
                                // thread.
                                asyncReponse.processFinish();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<BaseResponse<MangaData>> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                // No dialog is shown while the activity is finishing, so nothing is attached to a
                // closing screen.
                if (!((Activity) context).isFinishing()) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        DialogUtil.showInternetError(context, null);
                    } else {
                        DialogUtil.showErrorMessage(context, context.getString(R.string.error_title),
                                context.getString(R.string.error_message_load_api), null);
                    }
                }
            }
        });
    }
}
