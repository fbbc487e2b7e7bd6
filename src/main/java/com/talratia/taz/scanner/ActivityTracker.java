package com.talratia.taz.scanner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activity in front while touches are scanned: each resumed activity becomes the
 * scanner context's activity, and the manager's listeners are told so that they hook its views.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final ScannerContext context;
    public final ScanManager manager;

    public ActivityTracker(ScannerContext context, ScanManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.context.setActivity(activity);
        this.manager.refreshListeners();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
