package app.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alias.ResourceProvider;

import com.dortevik.pioneer.R;

/**
 * A class to manage the preferences needed for AutoLogin
 *
 */
public final class AutoLoginPreferences {

    public final Context context;
    public final ResourceProvider config;
    public SharedPreferences preferences;

    /**
     * The application context is kept, so no Activity is held past its lifetime.
     */
    public AutoLoginPreferences (@NonNull final Context context) {
        this.context = context.getApplicationContext ();
        config = ResourceProvider.instance;
    }

    /**
     * Availability needs four things: the alias and level check, the per-user config flag, and a
     * token stored under "autologin_token".
     */
    public boolean isAutoLoginAvailable () {
        return isAutoLoginEnabled () && null != config && config.config.smartTextSessionEnabled && getPreferences ().contains ("autologin_token");
    }

    /**
     * Requires the alias flag to be true and config.config.deviceCount to be 0 or less, or exactly 1. A
     * count of 2 or more disables auto login.
     */
    public boolean isAutoLoginEnabled () {
        return null != config &&
                config.getBoolean (R.string.alias_is_autologin_enabled, false) &&
                (1 >= config.config.deviceCount);
    }

    /**
     * Default shared preferences are loaded lazily on first use and then cached.
     */
    public final SharedPreferences getPreferences () {
        if (null == preferences) {
            preferences = PreferenceManager.getDefaultSharedPreferences (context);
        }
        return preferences;
    }

    @Nullable
    public String getAutoLoginToken () {
        // Returns null when no token has been stored.
        return getPreferences ().getString ("autologin_token", null);
    }
}
