package app.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import app.alias.ResourceProvider;

import com.dortevik.pioneer.R;

/**
 * A class to manage the LoginType.
 *
 */
public final class LoginTypeManager {

    public final Context context;
    public final FingerprintHelper fingerprintManager;
    public final AutoLoginPreferences autoLoginManager;

    /**
     * Get the currently selected login type.
     *
     * @return The current login type.
     */
    @NonNull
    public LoginType getCurrentLoginType () {

        // No stored value means PASSWORD.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (context);
        final String nameOrStorageLoginType = prefs.getString (getLoginTypeKey (), null);
        //parse it
        final LoginType type;
        if (null == nameOrStorageLoginType) {
            type = LoginType.DEFAULT;
        } else {
            type = LoginType.parse (nameOrStorageLoginType);
        }

        boolean wasFingerprintEnabled = fingerprintManager.isFingerprintLoginEnabled (); //was it enabled? true or false?
        boolean fingerprintTypeSelected = (LoginType.FINGERPRINTLOGIN == type); //has type been selected ? true or false?

        boolean wasAutoLoginEnabled = autoLoginManager.isAutoLoginAvailable (); //was it enabled? true or false?
        boolean autoLoginTypeSelected = (LoginType.AUTOLOGIN == type); //has type been selected ? true or false?

        // The stored type must agree with what is actually available. For example, if
        // FINGERPRINTLOGIN is stored but the fingerprint token was cleared, this resets to
        // PASSWORD and saves it. It also resets when PASSWORD is stored but fingerprint or auto
        // login is available, and setLoginType then clears the fingerprint token.
        if (wasFingerprintEnabled != fingerprintTypeSelected || wasAutoLoginEnabled != autoLoginTypeSelected) {
            final LoginType normal = LoginType.DEFAULT;
            setLoginType (normal);
            return normal;
        }
        return type;
    }

    /**
     * Save the selected login type to shared preferences.
     *
     * @param type The selected login type.
     */
    public void setLoginType (@NonNull final LoginType type) {
        // The type is stored by constant name, which LoginType.parse reads back.
        PreferenceManager.getDefaultSharedPreferences (context)
                .edit ()
                .putString (getLoginTypeKey (), LoginType.nameOf (type))
                .apply ();

        //need to enable the fingerprint alias accordingly for this user.
        if (null != fingerprintManager.getConfig ().config) {
            fingerprintManager.getConfig ().config.fingerprintSessionEnabled = (LoginType.FINGERPRINTLOGIN == type);
        }
        // Any type other than fingerprint removes the saved fingerprint token, so fingerprint
        // login must be set up again before it can be used.
        if (LoginType.FINGERPRINTLOGIN != type) {
            fingerprintManager.clearFingerprintToken ();
        }

        //need to enable the auto login alias accordingly for this user.
        final ResourceProvider config = autoLoginManager.config;
        // fingerprintManager's config is null-checked above, and the auto login config is
        // null-checked here.
        if (null != config) {
            config.config.smartTextSessionEnabled = (LoginType.AUTOLOGIN == type);
        }
        // Auto login keeps the token of the last session answer; any other type removes it.
        if (LoginType.AUTOLOGIN == type && null != config) {
            autoLoginManager.getPreferences ().edit ().putString ("autologin_token", config.config.autoLoginToken).apply ();
        } else {
            autoLoginManager.getPreferences ().edit ().remove ("autologin_token").apply ();
        }
    }

    public LoginTypeManager (@NonNull final Context context) {
        // Both helpers are built from the application context.
        this.context = context.getApplicationContext ();
        fingerprintManager = new FingerprintHelper (this.context);
        autoLoginManager = new AutoLoginPreferences (this.context);
    }

    public String getLoginTypeKey () {
        return context.getString (R.string.preference_key_login_type);
    }
}
