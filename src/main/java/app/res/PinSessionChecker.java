package app.res;

import app.alias.ResourceProvider;

import com.dortevik.pioneer.R;

/**
 * Convenience class to check the config values for whether PIN sessions are enabled or optional.
 *
 */
public final class PinSessionChecker {

    public final ResourceProvider config;

    public PinSessionChecker () {
        config = ResourceProvider.instance;
    }

    /**
     * Check whether PIN sessions are allowed for this user.
     *
     * @return True if allowed, false if unavailable.
     */
    public boolean isPinSessionEnabled () {
        // Both the alias flag and the device config flag must be true.
        return config.getBoolean (R.string.alias_is_pinsession_enabled, false)
                && config.config.pinSessionEnabledForDevice;
    }

    /**
     * Check whether PIN Sessions are mandatory for this user.
     *
     * @return True if mandatory, false if disabled.
     */
    public boolean isPinSessionRequired () {
        // Required implies enabled. If PIN sessions are disabled, this returns false even when the
        // required flag is set.
        return isPinSessionEnabled () && config.config.pinSessionEnabledForUser;
    }
}
