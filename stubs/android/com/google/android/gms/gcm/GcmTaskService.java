// Stand-in for the GCM network manager (com.google.android.gms.gcm), which no registry here serves.
// Written from this project's calls (SmartTextControllerService); only the members it calls.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service whose tasks {@link GcmNetworkManager} runs. The manager makes an instance in this
 * process, gives it the application context and calls {@link #onRunTask} on its own thread.
 */
public abstract class GcmTaskService extends Service {

    /** Runs one task and returns a GcmNetworkManager RESULT_ code. */
    public abstract int onRunTask(TaskParams params);

    final int runTask(Context context, TaskParams params) {
        if (getBaseContext() == null) {
            attachBaseContext(context);
        }
        return onRunTask(params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
