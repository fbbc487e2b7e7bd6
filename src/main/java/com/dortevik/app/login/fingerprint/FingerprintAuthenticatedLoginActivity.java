package com.dortevik.app.login.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.sami.task.RequestFragment;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.ui.base.BaseActivity;
import app.res.Analytics;
import app.res.FingerprintHelper;
import app.res.LoginType;
import app.res.LoginTypeManager;
import app.crypto.padding.PaddingType;

import rx.functions.Action1;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Authenticates the user with a fingerprint dialog before logging in.
 * <p>
 * Returns the result code 1 upon successful login, 2 when the dialog flow is cancelled and 3 when
 * the fingerprint key is no longer valid.
 */
public class FingerprintAuthenticatedLoginActivity extends BaseActivity {

    /* dialog to pop up to authenticate the user */
    public ResultDialog fingerprintDialog;

    public static Intent newIntent() {
        return new Intent(App.instance
                             .getApplicationContext(), FingerprintAuthenticatedLoginActivity.class);
    }

    @Override
    public void onContentReady(final Bundle savedInstanceState) {
        setContentView(R.layout.splash);
        getWindow().setBackgroundDrawableResource(R.drawable.splash_image_bitmap);
        final FragmentManager fm = getSupportFragmentManager();

        DialogConfig fpDialogConfig = new DialogConfig();

        //don't allow the user to cancel the dialog
        fpDialogConfig.cancelable = false;

        //set dialog title
        fpDialogConfig.setTitle(R.string.alias_fingerprint_auth_dialog_title_txt);

        //set dialog icon
        fpDialogConfig.setIconRes(R.string.alias_fingerprint_auth_dialog_icon_img);

        //set dialog message
        fpDialogConfig.setMessage(R.string.alias_fingerprint_auth_dialog_message_txt);

        //set dialog negative button
        fpDialogConfig.setNegativeText(R.string.alias_fingerprint_auth_dialog_login_normally_btn_text);

        fingerprintDialog = ResultDialog.create(fm, "fingerprint_login", fpDialogConfig);

        fingerprintDialog.observeButtons(this)
                         .subscribe((state) -> {
                             // Only the button state with ordinal 1 ends the flow. Other button
                             // states are ignored here.
                             if (state.ordinal() == 1) {
                                 cancelAndFinish();
                             }
                         });

        // An InvalidKeyException from the dialog states also switches the stored login type back
        // to DEFAULT. Every error ends the flow with result 2.
        final Action1<Throwable> errorCallback = (error) -> {
            if (error instanceof InvalidKeyException) {
                new LoginTypeManager(this).setLoginType(LoginType.DEFAULT);
            }

            cancelAndFinish();
        };

        Cipher cipher = null;
        try {
            //load the private encryption key
            PrivateKey key = Analytics.getOrCreateKeyPair(Analytics.loadAndroidKeyStore(),
                    "com.dortevik.utils.fingerprint_authenticated_keypair").getPrivate();
            // If the stored key has been invalidated, creating the decrypt cipher throws
            // InvalidKeyException. That path clears the fingerprint token, answers 3 and removes
            // the key pair. It then returns without showing the dialog or starting
            // authentication.
            cipher = Analytics.createCipher(Cipher.DECRYPT_MODE, key, PaddingType.LOCAL_STORAGE);
        } catch (InvalidKeyException e) {
            //fail the login attempt because the key is no longer valid
            FingerprintHelper fingerprintHelper = new FingerprintHelper(this);
            fingerprintHelper.clearFingerprintToken();
            setResult(3);
            finish();

            //remove the invalidated key pair from the key store
            try {
                // A failure to delete the entry is rethrown unchecked and ends onContentReady.
                Analytics.loadAndroidKeyStore().deleteEntry("com.dortevik.utils.fingerprint_authenticated_keypair");
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e1) {
                throw new RuntimeException(e1);
            }
            return;
        } catch (UnrecoverableEntryException | KeyStoreException | CertificateException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | NoSuchPaddingException | IOException e) {
            throw new RuntimeException(e);
        }

        fingerprintDialog.observeStates(this)
                         .subscribe(new FingerprintAuthCallback(cipher, new login.fingerprint.FingerprintAuthCallback(this)), errorCallback);

        fingerprintDialog.showIfNotAdded(getSupportFragmentManager());
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        super.onResult(requestCode, resultCode, bundle);
        switch (requestCode) {
            case 99904:
                // RESULT_FIRST_USER is 1, the success code named in the class comment. Any other
                // result for this request ends the flow as cancelled with 2.
                if (resultCode == 200) {
                    //immediately finish the activity
                    setResult(RESULT_FIRST_USER, getIntent());
                    finish();
                }
                else {
                    cancelAndFinish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the call manager of the given activity.
     */
    public static RequestFragment callManagerOf(FingerprintAuthenticatedLoginActivity activity) {
        return activity.getCallManager();
    }

    /**
     * Handles the completion of the dialog flow
     */
    public final void cancelAndFinish() {
        //dismiss the dialog
        fingerprintDialog.dismiss();

        //finish the activity
        setResult(2, getIntent());
        finish();
    }

    /**
     * Connects dialog state changes to FingerprintManagerCompat: it starts a scan when the dialog
     * initializes and cancels it when the dialog ends.
     */
    public static final class FingerprintAuthCallback implements Action1<ResultDialog.DialogState> {

        public       CancellationSignal                         cancellationSignal;
        public final Cipher                                     cipher;
        public final FingerprintManagerCompat.AuthenticationCallback callback;

        public FingerprintAuthCallback(final Cipher cipher, final FingerprintManagerCompat.AuthenticationCallback callback) {
            this.cipher = cipher;
            this.callback = callback;
        }

        @Override
        public void call(final ResultDialog.DialogState state) {
            switch (state) {
                case SHOWN:
                    // A fresh signal is made for each INITIALIZING state, because a cancelled
                    // CancellationSignal stays cancelled and cannot start a new scan.
                    cancellationSignal = new CancellationSignal();
                    Context applicationContext = App.instance.getApplicationContext();
                    FingerprintManagerCompat.from(applicationContext)
                                            .authenticate(cipher != null ? new FingerprintManagerCompat.CryptoObject(cipher) : null,
                                                    0, cancellationSignal, callback, null);
                    break;
                case CANCELLED:
                case HIDDEN:
                case DISMISSED:
                    // Any terminal dialog state stops the running scan. cancellationSignal is
                    // assigned only in the INITIALIZING branch.
                    cancellationSignal.cancel();
                    break;
            }
        }
    }
}
