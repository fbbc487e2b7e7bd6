package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * This class is responsible for tracking whether the application is running in
 * the foreground or background
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    // Instance of the service
    public static ActivityTracker instance;

    /***********
     *  Getters
     ***********/

    /**
     * Retrieves the current instance of this Service
     *
     * @return the instance
     */
    public static ActivityTracker getInstance() {
        // Created lazily on first call; every caller then shares the same instance.
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /* Helper fields */
    public WeakReference<Activity> currentActivity; //pointer to the current activity being viewed
    /**
     * startedCount counts activities between onStart and onStop, and resumedCount those between
     * onResume and onPause. A value above zero means the app is visible or in the foreground.
     */
    public int startedCount;
    public int resumedCount;

    public ActivityTracker() {
        currentActivity = new WeakReference<>(null);
        startedCount = 0;
        resumedCount = 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //unused
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only a weak reference is held, so the tracker never keeps a paused activity from being
        // garbage collected.
        currentActivity = new WeakReference<>(activity);
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared on pause, so currentActivity holds null between one activity pausing and the
        // next resuming.
        currentActivity = new WeakReference<>(null);
        resumedCount--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //unused
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //unused
    }
}
