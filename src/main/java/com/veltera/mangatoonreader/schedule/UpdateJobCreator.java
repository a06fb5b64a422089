/*
 * Gives the job manager an UpdateSyncJob for every tag it asks for.
 */
package com.veltera.mangatoonreader.schedule;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class UpdateJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        // The tag is ignored, since scheduled tags vary by time, e.g. job_update_tag7-30.
        return new UpdateSyncJob();
    }
}
