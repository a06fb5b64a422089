/*
 * Once a day, checks the recent library mangas of the current source for new chapters and posts
 * one notification naming those that changed. scheduleJob registers a daily window for a chosen
 * Hour, after which the job manager runs onRunDailyJob, which calls updateMangas. updateMangas
 * fires one asynchronous detail request per stale manga, merges each answer into the stored
 * MangaDetail and saves it, and tallies answers in a shared one-element counter. A notification is
 * sent when a callback brings that tally to the list size and at least one manga was saved. The
 * job reports success as soon as the requests are queued, before any answer arrives.
 */
package com.veltera.mangatoonreader.schedule;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.veltera.mangatoonreader.R;
import com.veltera.mangatoonreader.entity.BaseResponse;
import com.veltera.mangatoonreader.entity.Chapter;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.Hour;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.network.RequestApi;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.veltera.mangatoonreader.util.ValidatorUtil;
import com.veltera.mangatoonreader.view.activity.MainActivity;
import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateSyncJob extends DailyJob {

    /**
     * Only the prefix of each request tag; scheduleJob appends hour and minute without padding, so
     * 7:05 gives job_update_tag7-5 and each chosen time is its own job.
     */
    public static final String TAG = "job_update_tag";

    @Override
    @NonNull
    protected DailyJobResult onRunDailyJob(@NonNull Params params) {

        updateMangas();

        return DailyJobResult.SUCCESS;
    }

    public static void scheduleJob(Hour hour) {
        // setUpdateCurrent(true) replaces a pending request with the same tag instead of adding a
        // second one, and enforced requirements hold the job until a network is connected.
        JobRequest.Builder builder = new JobRequest.Builder(TAG + hour.getHour() + "-" + hour.getMinute())
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .setRequirementsEnforced(true);

        // The window spans one hour from the chosen time, in ms after midnight: 7:30 gives
        // 27,000,000 to 30,600,000. An end past midnight wraps to the next day, which DailyJob
        // takes for a window over midnight: 23:30 gives 84,600,000 to 1,800,000.
        schedule(builder, TimeUnit.HOURS.toMillis(hour.getHour()) + TimeUnit.MINUTES.toMillis(hour.getMinute()), (TimeUnit.HOURS.toMillis(hour.getHour()) + TimeUnit.MINUTES.toMillis(hour.getMinute()) + TimeUnit.MINUTES.toMillis(60)) % TimeUnit.DAYS.toMillis(1));
    }

    private void updateMangas() {
        try {
            // A one-element array and a final list let the anonymous callbacks change state shared
            // with this loop.
            int[] count = {0};
            List<String> mangaNames = new ArrayList<>();
            // Stays true when CONFIG_STATUS is missing or its value cannot be read.
            boolean isDevelopment = true;
            Config config = ModelUtil.getConfigModel().findOne("CONFIG_STATUS");
            if (config != null) {
                try {
                    // Boolean.valueOf gives true only for "true" in any case, so "TRUE,x" is true
                    // and "1,x" is false.
                    isDevelopment = Boolean.valueOf(config.getValue().split(",")[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            List<Manga> mangas = ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue("LIBRARY_RECENTS", ModelUtil.getSourceModel().getCurrentSource(isDevelopment).getMsid());
            for (Manga manga : mangas) {
                final MangaDetail mangaDetail = ModelUtil.getMangaDetailModel().findMangaDetailByManga(manga.getMid());
                // lastUpdate is scaled from seconds to ms before comparing, e.g. 1,000 becomes
                // 1,000,000; completed mangas are never fetched again.
                if ((new Date().getTime() > mangaDetail.getLastUpdate() * 1000) && !mangaDetail.isCompleted()) {
                    // Country is a fixed string here, not taken from the user's settings.
                    RequestApi.getAPI().getMangaDetail("United State", manga.getMid(), mangaDetail.getLastUpdate()).enqueue(new Callback<BaseResponse<MangaDetail>>() {
                        @Override
                        public void onResponse(@NonNull Call<BaseResponse<MangaDetail>> call, @NonNull Response<BaseResponse<MangaDetail>> response) {
                            // validResponse needs a 2xx status and a body; anything else skips the
                            // merge but is still counted below.
                            if (ValidatorUtil.validResponse(response)) {
                                try {
                                    // Fields are copied onto the object found before the request,
                                    // so the stored detail is updated in place and fields not
                                    // copied here keep their values.
                                    MangaDetail mangaDetailUpdate = response.body().getData();
                                    mangaDetail.setAuthor(mangaDetailUpdate.getAuthor());
                                    mangaDetail.setLastUpdate(mangaDetailUpdate.getLastUpdate());
                                    mangaDetail.setTotalChapters(mangaDetailUpdate.getTotalChapters());
                                    mangaDetail.setOid(mangaDetailUpdate.getOid());
                                    mangaDetail.setName(mangaDetailUpdate.getName());
                                    mangaDetail.setRank(mangaDetailUpdate.getRank());
                                    mangaDetail.setMsid(mangaDetailUpdate.getMsid());
                                    mangaDetail.setCompleted(mangaDetailUpdate.isCompleted());
                                    mangaDetail.setDirection(mangaDetailUpdate.getDirection());
                                    mangaDetail.setDescription(mangaDetailUpdate.getDescription());
                                    mangaDetail.setCategories(mangaDetailUpdate.getCategories());
                                    // A chapter already in this detail gets its oid, name, order
                                    // and updatedAt refreshed; a chapter that is new to it is
                                    // appended.
                                    for (Chapter chapterUpdate : mangaDetailUpdate.getChapters()) {
                                        Chapter chapter = ModelUtil.getChapterModel().findOneByCid(chapterUpdate.getCid());
                                        if (chapter != null) {
                                            // Keeps the images already stored for a known chapter
                                            // on the incoming copy, which matters only if that
                                            // copy is appended below.
                                            chapterUpdate.setChapterImages(chapter.getChapterImages());
                                            boolean isExist = false;
                                            for (Chapter chapterCurrent : mangaDetail.getChapters()) {
                                                if (chapterCurrent.getCid() == chapterUpdate.getCid()) {
                                                    isExist = true;
                                                    chapterCurrent.setOid(chapterUpdate.getOid());
                                                    chapterCurrent.setName(chapterUpdate.getName());
                                                    chapterCurrent.setOrder(chapterUpdate.getOrder());
                                                    chapterCurrent.setUpdatedAt(chapterUpdate.getUpdatedAt());
                                                    break;
                                                }
                                            }
                                            if (!isExist) {
                                                mangaDetail.getChapters().add(chapterUpdate);
                                            }
                                        } else {
                                            mangaDetail.getChapters().add(chapterUpdate);
                                        }
                                    }
                                    // The name is recorded only after a successful save, so a
                                    // merge that throws leaves the manga out of the notification.
                                    ModelUtil.getMangaDetailModel().save(mangaDetail);
                                    mangaNames.add(mangaDetail.getName());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // The manga is counted even when the merge throws or the answer is
                            // an error, so the tally can still reach mangas.size().
                            count[0]++;
                            if (count[0] == mangas.size() && mangaNames.size() > 0) {
                                pushNotification(mangaNames);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<MangaDetail>> call, Throwable t) {
                            t.printStackTrace();
                            // A failed request counts like an answer, so one network error does
                            // not stop the tally from reaching the list size.
                            count[0]++;
                            if (count[0] == mangas.size() && mangaNames.size() > 0) {
                                pushNotification(mangaNames);
                            }
                        }
                    });
                } else {
                    // A manga that needs no update is counted at once, so the tally can still
                    // match mangas.size().
                    count[0]++;
                }
            }
        } catch (Exception ex) {
            // An exception inside the loop ends it at that manga; callbacks already queued still
            // run.
            ex.printStackTrace();
        }
    }

    /**
     * Builds one notification listing the given names and vibrates once; tapping it opens
     * MainActivity on top of its parent stack.
     */
    private void pushNotification(List<String> mangaNames) {
        // Prepare intent which is triggered if the
        // notification is selected
        Intent resultIntent = new Intent(getContext(), MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addNextIntentWithParentStack(resultIntent);
// Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getContext())
                        .setSmallIcon(R.drawable.img_default)
                        .setContentTitle(getContext().getString(R.string.notification_title_update))
                        .setContentText(TextUtils.join(", ", mangaNames))
                        .setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id also comes from the clock, so each run adds a new notification instead of
        // replacing the previous one.
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
        // Vibrate for 500 milliseconds
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26; older devices use the plain duration overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }
}
