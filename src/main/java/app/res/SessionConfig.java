package app.res;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import app.marker.Marker2;

/**
 * Singleton holding the application context.
 */
public class SessionConfig {

    /**
     * Only a static field holds this instance, so it lives for the whole process.
     */
    @SuppressLint ("StaticFieldLeak")
    public static SessionConfig instance;

    /**
     * Must be set before the first getInstance call. Whatever Context is stored here stays
     * reachable for the process lifetime, because the field is static.
     */
    @SuppressLint ("StaticFieldLeak")
    public static Context context;

    public Bundle bundle;
    public Marker2 settings;

    /**
     * Gets the SessionConfig.
     *
     * @return The SessionConfig.
     */
    public static SessionConfig getInstance () {
        //confirm our internal state is valid
        if (null == instance) {
            // The instance is created lazily, but only once the static context exists. Until then
            // this throws instead of handing out an unusable config.
            if (null == context) {
                //Context has not been initialized.
                throw new IllegalStateException ("Thread must call UtilsConfiguration.init(Context) before attempting to call UtilsConfiguration.getInstance()");
            }
            //new SessionConfig
            instance = new SessionConfig ();
        }
        //return the instance
        return instance;
    }

    public Context getContext () {
        return context;
    }

    public Bundle getBundle () {
        return bundle;
    }


}
