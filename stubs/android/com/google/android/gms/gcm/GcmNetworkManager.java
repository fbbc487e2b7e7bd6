// Stand-in for the GCM network manager (com.google.android.gms.gcm), which no registry here serves.
// Written from this project's calls (SmartTextControllerService); only the members it calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Schedules tasks of a {@link GcmTaskService} in this process, on one background thread: a
 * periodic task runs every period, a one-off task at the start of its window, again after
 * RESULT_RESCHEDULE. A task is known by its service and tag.
 */
public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager instance;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, ScheduledFuture<?>> scheduled = new HashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void schedule(final Task task) {
        final String key = task.serviceName + "/" + task.tag;
        ScheduledFuture<?> current = scheduled.get(key);
        if (current != null) {
            if (!task.updateCurrent) {
                return;
            }
            current.cancel(false);
        }
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        Runnable run = () -> run(task, key, self);
        self[0] = task.periodMillis() > 0
                ? executor.scheduleAtFixedRate(run, task.firstDelayMillis(), task.periodMillis(), TimeUnit.MILLISECONDS)
                : executor.schedule(run, task.firstDelayMillis(), TimeUnit.MILLISECONDS);
        scheduled.put(key, self[0]);
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        ScheduledFuture<?> future = scheduled.remove(service.getName() + "/" + tag);
        if (future != null) {
            future.cancel(false);
        }
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        Iterator<Map.Entry<String, ScheduledFuture<?>>> it = scheduled.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ScheduledFuture<?>> entry = it.next();
            if (entry.getKey().startsWith(service.getName() + "/")) {
                entry.getValue().cancel(false);
                it.remove();
            }
        }
    }

    /** Runs the task once; a one-off task that is still the one under its key is then dropped. */
    private void run(Task task, String key, ScheduledFuture<?>[] self) {
        int result;
        try {
            GcmTaskService service = (GcmTaskService) Class.forName(task.serviceName).newInstance();
            result = service.runTask(context, new TaskParams(task.tag, new Bundle(task.extras)));
        } catch (Exception e) {
            Log.e("GcmNetworkManager", "task " + task.tag + " failed", e);
            result = RESULT_FAILURE;
        }
        if (task.periodMillis() == 0) {
            synchronized (this) {
                if (scheduled.get(key) == self[0]) {
                    scheduled.remove(key);
                    if (result == RESULT_RESCHEDULE) {
                        schedule(task);
                    }
                }
            }
        }
    }
}
