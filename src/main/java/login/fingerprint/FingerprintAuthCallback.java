/*
 * Handles fingerprint authentication results for a login activity. On success it decrypts the
 * stored Base64 token with the cipher that authentication released and queues a session request
 * carrying it. On a decryption failure it deletes the keystore key pair and clears the stored
 * token instead. Error and help callbacks both show their text in the activity's fingerprint
 * dialog, colored as an error and shaken.
 */
package login.fingerprint;

import android.content.SharedPreferences;
import android.util.Base64;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dortevik.app.login.fingerprint.FingerprintAuthenticatedLoginActivity;
import com.dortevik.pioneer.R;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import app.api.request.FingerprintSessionTask;
import app.res.Analytics;
import app.res.FingerprintHelper;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback
{
    public final FingerprintAuthenticatedLoginActivity activity;
    public final FingerprintHelper keyHelper;

    public FingerprintAuthCallback(FingerprintAuthenticatedLoginActivity activity)
    {
        this.activity = activity;
        keyHelper = new FingerprintHelper(activity);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result)
    {
        try
        {
            byte[] encryptedToken = null;
            Cipher cipher = result.getCryptoObject().getCipher();

            SharedPreferences prefs = keyHelper.getPreferences();
            String encodedToken;

            // With no stored token the request is still queued, carrying a null token.
            if ((encodedToken = prefs.getString("fingerprint_token", null)) != null)
            {
                encryptedToken = cipher.doFinal(Base64.decode(encodedToken, Base64.DEFAULT));
            }

            activity.getCallManager()
                    .loadRequest(false, new FingerprintSessionTask(encryptedToken), false);
        }
        catch (BadPaddingException | IllegalBlockSizeException e)
        {
            try
            {
                // A padding or block-size failure means the stored token could not be decrypted
                // with this cipher, so the key entry and the token are both dropped; no session
                // request is sent on this path.
                Analytics.loadAndroidKeyStore().deleteEntry("com.dortevik.utils.fingerprint_authenticated_keypair");
                keyHelper.clearFingerprintToken();
            }
            catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException ex)
            {
                ex.printStackTrace();
            }

            e.printStackTrace();
        }

        // Reached after success and after a handled decryption failure; any other exception thrown
        // above skips the dismissal.
        activity.fingerprintDialog.dismiss();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString)
    {
        showErrorMessage(errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
    {
        showErrorMessage(helpString);
    }

    public final void showErrorMessage(CharSequence message)
    {
        // Returns before touching the config when the dialog has not been created, so the message
        // is not stored either.
        if (null == activity.fingerprintDialog.getDialog())
            return;

        // The message is kept in the config before the view lookup, so it is stored even when the
        // message view is absent.
        activity.fingerprintDialog.getConfig().message = message;
        TextView messageView = activity.fingerprintDialog.getDialog().findViewById(android.R.id.message);

        if (messageView != null)
        {
            messageView.setText(message);
            messageView.setTextColor(activity.getResources().getColor(R.color.design_textinput_error_color_light, activity.getTheme()));
            messageView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake));
        }
    }
}
