/*
 * Keeps the system JobScheduler in a lazily made singleton; init must run before the field is
 * read, since the field stays null until then.
 */
package com.lanrato.riversdk.core.jobservice;

import android.app.job.JobScheduler;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Holds the system job scheduler for the SDK's background jobs.
 */
public class JobServiceManager {
    private static final String TAG = "JobServiceManager";

    private static volatile JobServiceManager instance;

    private JobScheduler jobScheduler;

    private JobServiceManager() {
    }

    public static JobServiceManager getInstance() {
        if (instance == null) {
            synchronized (JobServiceManager.class) {
                if (instance == null) {
                    instance = new JobServiceManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Using the application context avoids holding an activity; the log shows how many jobs
        // are still pending, or 0 when the service is absent.
        jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        LogHelper.d(TAG, "init pending jobs:" + (jobScheduler == null ? 0 : jobScheduler.getAllPendingJobs().size()));
    }
}
