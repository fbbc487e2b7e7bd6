/*
 * Immutable holder for the four login values and the fingerprint choice; it turns them into the
 * session request that the dialog's login button sends.
 */
package app.login.credential;

import android.os.Build;

import app.api.request.CreateSessionTask;
import app.api.request.FingerprintSessionRequest;
import app.sami.task.SamiCall;

public class LoginCredentials implements LoginRequestFactory {

    public final String username;
    public final String password;
    public final String extraUsername;
    public final String extraPassword;
    public final boolean fingerprintEnabled;

    public LoginCredentials(final String username,
                            final String password,
                            final String extraUsername,
                            final String extraPassword,
                            final boolean fingerprintEnabled) {
        this.username = username;
        this.password = password;
        this.extraUsername = extraUsername;
        this.extraPassword = extraPassword;
        this.fingerprintEnabled = fingerprintEnabled;
    }

    public SamiCall createRequest() {
        // A fingerprint session request is built only on API 23 (M) or later with fingerprint
        // enabled, and a plain session request otherwise. Both get null for their last two
        // arguments, and null extra values are passed through unchanged.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintEnabled)
        ? new FingerprintSessionRequest(username,
            password,
            extraUsername,
            extraPassword,
            null,
            null)
        : new CreateSessionTask(username,
            password,
            extraUsername,
            extraPassword,
            null, null);
    }

}
