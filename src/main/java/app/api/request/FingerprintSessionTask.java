/*
 * Creates a session from a fingerprint-unlocked payload. It encrypts the payload with the RSA
 * public key stored under SamiPubKey, then posts it to createfingerprintsession as a request
 * signed with an HMAC-SHA256 key built from that same key string. On success the returned session
 * is stored through AppGlobals.updateSession. The response then passes through
 * AppUtils.applyServerConfig, and onResultReady forwards it to AppUtils.updateRenmeTor, the same
 * tail as the password login task.
 */
package app.api.request;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dortevik.App;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.SessionInfoRequest;
import app.res.Analytics;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

import d.y.AppUtils;

/**
 * Performs a request to create a fingerprint session.
 */
public class FingerprintSessionTask extends SamiCall<BaseResponse> {

    // *********************************************************************************************
    // CTOR
    // *********************************************************************************************

    public FingerprintSessionTask(final byte[] payload) {
        super(99904);
        timeout = 101;

        this.payload = payload;
    }

    // *********************************************************************************************
    // MEMBERS
    // *********************************************************************************************

    public final byte[] payload;

    // *********************************************************************************************
    // API REQUEST
    // *********************************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse perform(RequestConfig requestConfig) throws InvalidKeyException,
            InvalidKeySpecException, JSONException {

        // Devices below API 23 are refused with IllegalStateException before any preference is
        // read or any request is built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new IllegalStateException(
                    "cannot create a fingerprint session on devices below api 23 (marshmallow)");
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                App.instance.getApplicationContext());
        // This task needs SamiPubKey to have been saved beforehand; with no default, a missing key
        // yields null here.
        final String publicKey = sharedPreferences.getString("SamiPubKey", null);
        final String tokenRegistrationToken = sharedPreferences
                .getString("FCMRegistrationToken", "");

        final BaseRequest request = new SessionInfoRequest(requestConfig);

        RSAPublicKey key = Analytics.parsePublicKey(publicKey);
        // The signing key is the UTF-8 bytes of the stored key text itself, not of the parsed RSA
        // key.
        SecretKeySpec keySpec = new SecretKeySpec(publicKey.getBytes(StandardCharsets.UTF_8),
                "HmacSHA256");

        String encryptedPayload = SessionInfoRequest.encryptForSami(payload, key);

        final Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        // OS version is read from the osVersion field here, where the other tasks call
        // getOsVersion().
        params.put("osversion", AppGlobals.config.osVersion);
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // Only the encrypted form of the payload is sent, under token; the raw bytes never enter
        // the parameters.
        params.put("token", encryptedPayload);
        params.put("notificationtoken", tokenRegistrationToken);

        final BaseResponse response = new BaseResponse(ApiClient
                .sendSignedRequest("createfingerprintsession", params, keySpec), false);

        if (response.isSuccess()) {
            AppGlobals.updateSession(response.data.get("session"), true);
        }

        return AppUtils.applyServerConfig(response);
    }

    @Override
    public void onResultReady(BaseResponse response) throws JSONException {
        AppUtils.updateRenmeTor(response);
    }
}
