package app.core;

/**
 * Whether a session is held: one signed in with credentials, or one opened from the auto-login
 * token (never valid, see DisabledPrompt), until it is dismissed.
 */
public class SessionInfo {

    public static final SessionInfo instance = new SessionInfo();

    public static boolean isActive() {
        return AppGlobals.config.session != null && !AppGlobals.config.session.isDismissed();
    }
}
