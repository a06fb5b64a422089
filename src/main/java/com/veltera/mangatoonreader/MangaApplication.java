/*
 * Starts the app's process-wide services when the process is created: the Realm database, the
 * model holder, default config rows, the ads and the scheduled update job. The config rows are
 * read and written through ModelUtil.getConfigModel(), so onCreate runs initConfig only after the
 * Realm and ModelUtil setup lines. onCreate does not call initRemoteConfig; when it is called, it
 * fetches the remote config and copies each listed value into a stored row.
 */
package com.veltera.mangatoonreader;

import android.app.Application;
import android.support.annotation.NonNull;

import com.veltera.mangatoonreader.config.AppConfig;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.Hour;
import com.veltera.mangatoonreader.helper.AdsHelper;
import com.veltera.mangatoonreader.helper.RealmHelper;
import com.veltera.mangatoonreader.schedule.UpdateJobCreator;
import com.veltera.mangatoonreader.schedule.UpdateSyncJob;
import com.veltera.mangatoonreader.util.DateUtil;
import com.veltera.mangatoonreader.util.GsonUtil;
import com.veltera.mangatoonreader.util.ModelUtil;
import com.evernote.android.job.JobManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

public class MangaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RealmHelper.initRealm(this);
        new ModelUtil(this);
        initConfig();
        AdsHelper.getInstance(this);
        initUpdateJobs();
    }

    /**
     * Registers the update job and schedules it at each of the remote config's "update_times".
     */
    private void initUpdateJobs() {
        // The creator is added before any job is scheduled, so the job manager can build the
        // update job when its time comes.
        JobManager.create(this).addJobCreator(new UpdateJobCreator());
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // With defaults set, getString returns the default_config value when no fetched values
        // have been activated yet.
        remoteConfig.setDefaults(R.xml.default_config);
        // Gson parses update_times as a JSON array of objects with hour and minute fields; a value
        // such as [{"hour":8,"minute":0},{"hour":20,"minute":0}] schedules two jobs.
        for (Hour hour : GsonUtil.getGson().fromJson(remoteConfig.getString("update_times"), Hour[].class)) {
            UpdateSyncJob.scheduleJob(hour);
        }
    }

    /**
     * Rows that the screens read before anything else writes them on a new install.
     */
    private void initConfig() {
        saveConfigIfMissing("CONFIG_COUNT_SIRI_BOT", "0");
        saveConfigIfMissing("CONFIG_CURRENT_SORT_BY", "rank");
        saveConfigIfMissing("CONFIG_CURRENT_STATUS", "all");
        saveConfigIfMissing("CONFIG_CURRENT_GENRES", "CATEGORY_ALL_ID");
    }

    private void saveConfigIfMissing(String key, String value) {
        // Only an absent key gets the default, so a row saved by any earlier write is kept.
        if (ModelUtil.getConfigModel().findOne(key) == null) {
            ModelUtil.getConfigModel().save(new Config(key, value));
        }
    }

    /**
     * Fetches the remote config and stores each of {@link AppConfig#REMOTE_CONFIGS} as "CONFIG_" +
     * its name in upper case, as SourceActivity does; the review date only while unset or still
     * ahead.
     */
    public void initRemoteConfig() {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaults(R.xml.default_config);
        // fetch(1800) serves values fetched within the last 1800 seconds (30 minutes) from the
        // cache instead of asking the server again.
        mFirebaseRemoteConfig.fetch(1800).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes the fetched values the ones that getString returns in the
                    // loop below.
                    mFirebaseRemoteConfig.activateFetched();
                    for (String remoteConfig : AppConfig.REMOTE_CONFIGS) {
                        String key = "CONFIG_" + remoteConfig.toUpperCase();
                        if (remoteConfig.equals("pass_review_date")) {
                            String stored = ModelUtil.getConfigModel().getStringConfig(key);
                            // A stored review date of today's midnight or earlier is kept. For
                            // example, stored "2019-05-31" with now later is not after now, so it
                            // is skipped. An empty or still-future date is overwritten.
                            if (!stored.isEmpty() && !DateUtil.stringToDate(stored).after(new Date())) {
                                continue;
                            }
                        }
                        ModelUtil.getConfigModel().save(new Config(key, mFirebaseRemoteConfig.getString(remoteConfig)));
                    }
                }
            }
        });
    }
}
