/*
 * Creates a fingerprint login session by sending encrypted credentials to the
 * createfingerprintsession endpoint. perform reads the stored SamiPubKey and uses it two ways: as
 * an RSA key to encrypt uid, pwd and the optional fourth login field, and as the HMAC-SHA256 key
 * passed to sendSignedRequest. It asks the server to enroll when no fingerprint token is held
 * locally. A successful reply yields the UUIDFP token and a new session, wrapped in a
 * ValueResponse with an enrollment flag in its bundle. onResultReady then switches a successful
 * enrollment to fingerprint login and saves the token.
 */
package app.api.request;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import api.response.BaseResponse;
import api.response.ValueResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.SessionInfoRequest;
import app.res.Analytics;
import app.res.FingerprintHelper;
import app.res.LoginType;
import app.res.LoginTypeManager;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import d.y.AppUtils;
import com.dortevik.App;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintSessionRequest extends SamiCall<BaseResponse> {

    public final String uid;
    public final String                 pwd;
    public final String                 loginField3;
    public final String                 loginField4;
    public final String                 questionId;

    public final String answer;

    public FingerprintSessionRequest( String nUid, String nPwd, String nLoginField3, String nLoginField4,
                                      String nQuestionId, String nAnswer ) {
        super( 99905 );
        // Here the timeout is assigned in the constructor body after super(99905), so this call
        // uses 101.
        timeout = 101;

        uid = nUid;
        pwd = nPwd;
        loginField3 = nLoginField3;
        loginField4 = nLoginField4;
        questionId = nQuestionId;
        answer = nAnswer;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) throws InvalidKeyException, InvalidKeySpecException, JSONException {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences( App.instance.getApplicationContext() );

        // perform requires a stored SamiPubKey, because it is parsed as the encryption key and its
        // bytes become the HMAC key. The FCM token defaults to "", so notificationtoken is always
        // sent, possibly empty.
        String pSamiPubKey = preferences.getString("SamiPubKey", null );
        String pFcmToken = preferences.getString( "FCMRegistrationToken", "" );

        FingerprintHelper helper = new FingerprintHelper( App.instance );

        BaseRequest request = new SessionInfoRequest( config );

        // request data
        final String  uid = this.uid;
        final String  pwd = this.pwd;
        final String  loginField3 = this.loginField3;
        final String  loginField4 = this.loginField4;
        final String  questionId = this.questionId;
        final String  answer = this.answer;
        // forceEnroll is true exactly when no fingerprint token is stored yet, and it is sent as
        // the literal "true" or "false".
        final boolean forceEnroll = !helper.hasFingerprintToken();

        // encryption key and request signing key
        RSAPublicKey pks = Analytics.parsePublicKey( pSamiPubKey );
        // The UTF-8 bytes of the same public key text form the HMAC-SHA256 secret handed to
        // sendSignedRequest along with the parameters.
        SecretKeySpec mac =
                new SecretKeySpec(
                        pSamiPubKey.getBytes( StandardCharsets.UTF_8),
                        "HmacSHA256"
                );

        // encrypt the user id and password
        byte[] uidEncBytes = uid.getBytes( StandardCharsets.UTF_8 );
        byte[] pwdEncBytes = pwd.getBytes( StandardCharsets.UTF_8 );

        // uid and pwd are sent only in encrypted form, while loginfield3, question_id and answer
        // go as given.
        final String uidEnc = SessionInfoRequest.encryptForSami( uidEncBytes, pks );
        final String pwdEnc = SessionInfoRequest.encryptForSami( pwdEncBytes, pks );

        // client information
        Map<String, String> params = AppGlobals.buildCommonParams();

        // device information
        params.put( "olddid", AppGlobals.config.getAndroidId() );
        params.put( "osversion", AppGlobals.config.osVersion );

        // session information
        params.put( "session",        AppGlobals.config.session.text );

        // request configuration
        params.putAll( request.config.getParams() );

        // put in secure credentials from above
        params.put( "uid", uidEnc );
        params.put( "pwd", pwdEnc );
        params.put( "loginfield3", loginField3 );
        params.put(
                "force_fingerprint_enroll",
                forceEnroll? "true": "false"
        );

        // the fourth login field is optional
        if( !TextUtils.isEmpty( loginField4 ) ) {
            // TextUtils.isEmpty treats null and "" alike, so a missing fourth field leaves
            // loginfield4 out of the map entirely.
            final byte[] fpl4EncBytes = loginField4.getBytes( StandardCharsets.UTF_8 );
            final String fpl4Enc = SessionInfoRequest.encryptForSami(
                    fpl4EncBytes,
                    pks
            );

            params.put( "loginfield4", fpl4Enc );
        }


        params.put( "question_id", questionId );

        // answer is added only if the earlier maps did not already supply one, so an answer from
        // the common or config params wins over this.answer.
        if( !params.containsKey( "answer" ) ) {
            params.put( "answer", answer );
        }

        // retain the fcm token
        params.put( "notificationtoken", pFcmToken );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendSignedRequest(
                "createfingerprintsession",
                params,
                mac
        );
        BaseResponse response = new BaseResponse( maps, false );

        String fingerprintToken;
        // On success UUIDFP holds the new fingerprint token and the returned session is applied
        // through updateSession. On failure the token stays null.
        if ( response.isSuccess() ) {
            fingerprintToken = response.data.get("UUIDFP");
            AppGlobals.updateSession(response.data.get("session"), true);
        } else {
            fingerprintToken = null;
        }

        // wrap the response
        final ValueResponse    result = new ValueResponse<>( response, fingerprintToken );
        // enrolled means a token came back; a successful reply without UUIDFP also gives false,
        // since Map.get returns null for a missing key.
        final boolean enrolled = result.value != null;

        // The flag is written even on failure, where it is false, so wasEnrollmentPerformed can
        // read it from any result built here.
        result.getBundle().putBoolean( "com.dortevik.intent.extra.WAS_ENROLLMENT_PERFORMED", enrolled );


        // mark the fingerprint session as enabled in the content if we just enrolled
        if ( result.isSuccess() && enrolled ) {
            // content must parse as a JSON object or JSONException is thrown. The flag is added
            // and the object is written back as text, so later readers of content see
            // fingerprintsessionenabled.
            JSONObject sbJson =
                    new JSONObject( result.data.get( "content" ) );

            sbJson.put( "fingerprintsessionenabled", true );
            result.data.put( "content", sbJson.toString() );
        }

        return AppUtils.applyServerConfig( result );
    }

    /**
     * Reads the flag written by perform; a bundle without the key gives false, the Bundle default.
     */
    public static boolean wasEnrollmentPerformed( Bundle bundle ) {
        return bundle.getBoolean( "com.dortevik.intent.extra.WAS_ENROLLMENT_PERFORMED" );
    }

    @Override
    public void onResultReady(BaseResponse result) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        AppUtils.updateRenmeTor( result );

        // The result is expected to be a ValueResponse whose value is the fingerprint token
        // string.
        ValueResponse<String> valueResult =
                (ValueResponse<String>) result;

        boolean enrolled =
                valueResult.value != null;

        // The login type is switched and the token saved only for a successful reply that actually
        // carried a token, and the token is stored as its UTF-8 bytes.
        if ( valueResult.isSuccess() && enrolled ) {
            LoginTypeManager manager =
                    new LoginTypeManager( App.instance );

            // switch the login type to fingerprint login
            manager.setLoginType(
                    LoginType.FINGERPRINTLOGIN
            );

            // store the fingerprint token
            manager.fingerprintManager.saveFingerprintToken(
                    valueResult.value.getBytes( StandardCharsets.UTF_8 )
            );
        }
    }
}
