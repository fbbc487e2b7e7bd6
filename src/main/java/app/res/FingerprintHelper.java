/*
 * Stores a login token encrypted for fingerprint use and answers whether fingerprint login may be
 * offered. saveFingerprintToken encrypts the token with the public half of a key pair kept in the
 * Android key store. It saves the result Base64-encoded under fingerprint_token in the default
 * shared preferences, which hasFingerprintToken and isFingerprintLoginEnabled test and
 * clearFingerprintToken removes. The checks chain: isFingerprintLoginEnabled needs the session
 * flag, the stored token and isKeyguardSecure, which in turn needs isFingerprintEnabled and
 * enrolled fingerprints. The fingerprint manager, config, preferences and keyguard manager are
 * fetched on first use and cached in public fields.
 */
package app.res;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import app.alias.ResourceProvider;
import app.crypto.padding.PaddingType;

import com.dortevik.pioneer.R;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class FingerprintHelper {
    /**
     * Holds the application context, so keeping it does not hold on to an activity.
     */
    public final Context context;
    /**
     * Filled on the first isKeyguardSecure call that passes its earlier checks.
     */
    public KeyguardManager keyguardManager;
    public FingerprintManagerCompat keyStoreHelper;
    public SharedPreferences prefs;
    public ResourceProvider config;

    public FingerprintHelper (@NonNull final Context context) {
        this.context = context.getApplicationContext ();
    }

    /**
     * Saves the fingerprint token to {@link android.content.SharedPreferences} using the public key stored in the key store.
     *
     * @param token The token to save.
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     * @throws CertificateException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    @SuppressWarnings ("unused")
    public void saveFingerprintToken (@NonNull final byte[] token) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //get the key store
        final KeyStore keyStore = Analytics.loadAndroidKeyStore ();
        //get the key pair
        final KeyPair keyPair = Analytics.getOrCreateKeyPair (keyStore, "com.dortevik.utils.fingerprint_authenticated_keypair");
        //get the key
        final PublicKey publicKey = keyPair.getPublic ();
        //get the key factory
        KeyFactory keyFactory = KeyFactory.getInstance (publicKey.getAlgorithm ());
        //translate the public key
        Key key = keyFactory.translateKey (publicKey);
        //create the cipher
        Cipher cipher = Analytics.createCipher (
                Cipher.ENCRYPT_MODE,
                key,
                PaddingType.LOCAL_STORAGE
        );
        //encrypt the token
        byte[] encryptedToken = cipher.doFinal (token);
        //encode as Base64 string and save.
        getPreferences ()
                .edit ()
                .putString (
                        "fingerprint_token",
                        Base64.encodeToString (
                                encryptedToken,
                                Base64.DEFAULT
                        )
                )
                .apply ();
    }

    /**
     * Created once from the application context and reused.
     */
    @NonNull
    public final FingerprintManagerCompat getKeyStoreHelper () {
        if (null == keyStoreHelper) {
            keyStoreHelper = FingerprintManagerCompat.from (context);
        }
        return keyStoreHelper;
    }

    /**
     * Points at the shared ResourceProvider instance; its config field may be null, which callers
     * check.
     */
    @NonNull
    public final ResourceProvider getConfig () {
        if (null == config) {
            config = ResourceProvider.instance;
        }
        return config;
    }

    /**
     * Counts down from a fixed limit of 5; with 2 stored failures this returns 3.
     */
    public int getRemainingAttempts () {
        return 5 - getFailedAttempts ();
    }

    /**
     * Whether KeyguardSecurity is enabled for this device.
     */

    public boolean isKeyguardSecure () {
        // Fingerprint support and enrolled fingerprints are checked first, so the keyguard service
        // is only fetched when both hold.
        if (!isFingerprintEnabled () || !getKeyStoreHelper ().hasEnrolledFingerprints ()) {
            return false;
        }
        if (null == keyguardManager) {
            keyguardManager = (KeyguardManager) context.getSystemService (Context.KEYGUARD_SERVICE);
        }
        return keyguardManager.isKeyguardSecure ();
    }

    /**
     * Short-circuit order matters: the config null check guards the field read after it, and the
     * costlier keyguard check runs last.
     */
    public boolean isFingerprintLoginEnabled () {
        return null != getConfig ().config &&
                getConfig ().config.fingerprintSessionEnabled &&
                getPreferences ().contains ("fingerprint_token") &&
                isKeyguardSecure ();
    }

    /**
     * apply writes in the background, but the in-memory preferences change at once, so
     * hasFingerprintToken returns false right after.
     */
    public void clearFingerprintToken () {
        getPreferences ()
                .edit ()
                .remove ("fingerprint_token")
                .apply ();
    }

    /**
     * Get the number of failed attempts.
     *
     * @return The number of failed attempts.
     */
    @IntRange (from = 0)
    public final int getFailedAttempts () {
        // Returns 0 when no count has been stored yet.
        return getPreferences ().getInt ("num_failed_fingerprint_attempts", 0);
    }

    @NonNull
    public final SharedPreferences getPreferences () {
        // These default shared preferences are the same store the login type code reads and
        // writes.
        if (null == prefs) {
            prefs = PreferenceManager.getDefaultSharedPreferences (context);
        }
        return prefs;
    }

    public boolean hasFingerprintToken () {
        return getPreferences ().contains ("fingerprint_token");
    }

    /**
     * All three must hold: the alias flag (false if unset), fingerprint hardware, and a stored
     * SamiPubKey preference entry.
     */
    public boolean isFingerprintEnabled () {
        return getConfig ().getBoolean (R.string.alias_is_fingerprint_authentication_enabled, false) &&
                getKeyStoreHelper ().isHardwareDetected () &&
                getPreferences ().contains ("SamiPubKey");
    }
}
