package app.core;

/**
 * Whether the current session is a logged-in session that is still valid.
 */
public class SessionInfo {

    public static final SessionInfo instance = new SessionInfo();

    public static boolean isActive() {
        return AppGlobals.config.session != null && AppGlobals.config.session.isValid();
    }
}
