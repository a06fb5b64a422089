/*
 * Runs the update job against the stub server on an application set up by AppTest. It first checks
 * the scheduled job tags, then runs one job directly through JobProxy.Common while one manga's
 * request fails. Afterwards it reads the stored details and the posted notifications.
 * storeOlderRecent must run before the job, so that recent mangas exist whose stored details lag
 * behind the server's.
 */
package com.veltera.mangatoonreader.schedule;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.sun.net.httpserver.HttpServer;
import com.veltera.mangatoonreader.AppTest;
import com.veltera.mangatoonreader.entity.Config;
import com.veltera.mangatoonreader.entity.Hour;
import com.veltera.mangatoonreader.entity.Manga;
import com.veltera.mangatoonreader.entity.MangaDetail;
import com.veltera.mangatoonreader.entity.MangaStatus;
import com.veltera.mangatoonreader.network.RequestApi;
import com.veltera.mangatoonreader.util.ModelUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubrunner.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateSyncJobTest extends AppTest {

    /**
     * A job per update time, one in the last hour of the day too; a run refreshes an older
     * recent detail with its new chapters, leaves a completed one alone and, though another's
     * request is answered with an error, notifies once, naming the updated manga.
     */
    @Test
    public void dailyJobRefreshesRecentMangasAndNotifies() throws Exception {
        Set<String> tags = new HashSet<>();
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            tags.add(request.getTag());
        }
        // A tag is TAG plus hour and minute, so 8:00 and 20:00 give 8-0 and 20-0; both exist
        // before the test schedules anything.
        assertEquals(new HashSet<>(Arrays.asList(UpdateSyncJob.TAG + "8-0", UpdateSyncJob.TAG + "20-0")), tags);
        UpdateSyncJob.scheduleJob(new Hour(23, 30));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(UpdateSyncJob.TAG + "23-30").size());

        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_SOURCE", "71"));
        long stored = storeOlderRecent(7101);
        storeOlderRecent(7102);
        storeOlderRecent(7103);
        HttpServer server = apiFailsFor("mid=7103");
        // Any stored request serves here, since the test only needs one run of the job's work.
        int jobId = JobManager.instance().getAllJobRequests().iterator().next().getJobId();
        JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), jobId);
        // Runs the pending request now rather than at its scheduled time. The server is stopped
        // only after settle.
        common.executeJobRequest(common.getPendingRequest(true, true), null);
        Device.settle();
        server.stop(0);

        MangaDetail updated = ModelUtil.getMangaDetailModel().findMangaDetailByManga(7101L);
        assertEquals(4, updated.getChapters().size());
        // The refreshed detail holds the server's chapters and a lastUpdate newer than the first
        // chapter's time it was stored with.
        assertTrue(updated.getLastUpdate() > stored);
        // The completed manga keeps the single chapter it was stored with.
        assertEquals(1, ModelUtil.getMangaDetailModel().findMangaDetailByManga(7102L).getChapters().size());
        List<Notification> notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Iron Blossom", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Stores the manga with its detail as of its first chapter, marks it recent, returns its lastUpdate. */
    private static long storeOlderRecent(long mid) throws Exception {
        MangaDetail detail = RequestApi.getAPI().getMangaDetail("United State", mid, 0).execute().body().getData();
        // Removing index 1 until one chapter is left keeps only the first. The detail needs at
        // least one chapter for get(0).
        while (detail.getChapters().size() > 1) {
            detail.getChapters().remove(1);
        }
        // Using the first chapter's time as lastUpdate makes the stored detail older than the
        // server's, which the job's run replaces for 7101.
        detail.setLastUpdate(detail.getChapters().get(0).getUpdatedAt());
        ModelUtil.getMangaDetailModel().save(detail);
        Manga manga = new Manga();
        manga.setMid(mid);
        manga.setMsid(71);
        ModelUtil.getMangaModel().save(manga);
        // Only the recent flag is set, with the current time as its first time value.
        ModelUtil.getMangaStatusModel().save(new MangaStatus(mid, 71, false, false, true, System.currentTimeMillis(), 0));
        return detail.getLastUpdate();
    }
}
