/*
 * Wraps Firebase Analytics so callers can log an event with one string parameter, through a shared
 * instance built from the SessionConfig context.
 */
package app.res;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    public static FirebaseAnalytics analytics;
    /**
     * This is built when the class loads, so SessionConfig must already hold a context or
     * getInstance throws.
     */
    public static final AnalyticsTracker instance = new AnalyticsTracker (SessionConfig.getInstance ().getContext ());

    public AnalyticsTracker (final Context context) {
        analytics = FirebaseAnalytics.getInstance (context);
    }

    public void logEvent (String eventName, String paramName, String paramValue) {
        Bundle params = new Bundle ();
        params.putString (paramName, paramValue);
        analytics.logEvent (eventName, params);
    }

}
