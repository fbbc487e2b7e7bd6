/*
 * Reads login settings from resource flags and the default shared preferences. Each getInstance
 * call builds a new object over the shared resource provider and application context.
 */
package login.fingerprint;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

public final class LoginConfig {

    public final ResourceProvider settings;
    public final Context context;

    public static LoginConfig getInstance() {
        return new LoginConfig(ResourceProvider.instance, App.instance);
    }

    public boolean isRetailMode() {
        // Needs both the retail flag and isBottomLineEnabled, which is true when either the
        // bottom-line flag or the retail-plus flag is set.
        return (settings.getBoolean(R.string.alias_is_retail, false) && isBottomLineEnabled());
    }

    public LoginConfig(ResourceProvider settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    public int getLastLoginMethod() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.preference_key_last_login_method_used), 0);
    }

    public boolean isBottomLineEnabled() {
        return settings.getBoolean(R.string.alias_is_bottomline, false) || settings.getBoolean(R.string.alias_is_retail_plus_enabled, false);
    }

    public boolean isFourFieldLogin() {
        // The default -1 and any count other than 2, 3 or 4 fall through to the AssertionError, so
        // a missing setting fails on the first call.
        final int numberOfLoginFields = settings.getInteger(R.string.alias_numberofloginfields, -1);

        switch (numberOfLoginFields) {
            case 4:
                return true;
            case 2:
            case 3:
                return false;
        }

        throw new AssertionError("invalid value -- " + numberOfLoginFields + " -- for number of login fields. must be in range [2,4]");
    }
}
