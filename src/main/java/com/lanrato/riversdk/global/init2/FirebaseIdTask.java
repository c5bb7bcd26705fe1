/*
 * Fetches the Firebase id, and each time FirebaseHelper runs the supplied runnable it queues a
 * fresh FirebaseIdTask and restarts the task queue, so the fetch is tried again.
 */
package com.lanrato.riversdk.global.init2;

import android.content.Context;

import com.lanrato.riversdk.core.firebase.FirebaseHelper;
import com.lanrato.riversdk.core.ManagerHolder;
import com.lanrato.riversdk.core.Task;
import com.lanrato.riversdk.core.task.TaskQueue;

/**
 * firebase
 */
public class FirebaseIdTask extends Task {
    public static final String TAG = "FirebaseIdTask";
    private Context appContext;

    public FirebaseIdTask(Context context) {
        super(TAG);
        appContext = context;
    }

    @Override
    public void execute() {
        FirebaseHelper.fetchFirebaseId(appContext, new Runnable() {
            @Override
            public void run() {
                //Queue this task again and start the queue
                TaskQueue taskQueue = ManagerHolder.getInstance().getTaskQueue();
                // A new instance is added rather than this one, and start() is called so the queue
                // runs the added task.
                taskQueue.addTask(new FirebaseIdTask(appContext));
                taskQueue.start();
            }
        });
    }
}
