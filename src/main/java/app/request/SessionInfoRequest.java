package app.request;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.crypto.padding.PaddingType;
import app.net.api.ApiClient;
import app.res.Analytics;
import app.service.request.config.RequestConfig;

/**
 * Manages the network request for recording session information.
 *
 */
public class SessionInfoRequest extends BaseRequest {

    /**
     * Default constructor.
     */
    public SessionInfoRequest() {}

    /**
     * Creates the request with the given configuration.
     *
     * @param requestConfig Request configuration info for the parameters for the request.
     */
    public SessionInfoRequest( final RequestConfig requestConfig ) {
        super(requestConfig);
    }

    /**
     * Sends session information to the server.
     *
     * @param session serve-side session string
     * @param lastscreen the last screen of the session
     * @param screenusage the screen usage of the session
     * @param events the events of the session
     *
     * @return response status
     */
    public BaseResponse recordSessionInfo( final String session,
                                           final String lastscreen,
                                           final String screenusage,
                                           final String events ) {

        // The session fields are put after the defaults, so they replace any default with the same
        // key.
        final Map<String, String> requestData = AppGlobals.buildRequestParams(this);

        requestData.put("session", session);
        requestData.put("events", events);
        requestData.put("lastscreen", lastscreen);
        requestData.put("screenusage", screenusage);

        // Sends the request
        final BaseResponse response = new BaseResponse(
                ApiClient.sendJsonRequest("recordsessioninfo", requestData), false);

        // Analytics is flushed after the send returns, whether or not the response reports
        // success.
        Analytics.getReporter()
                .flush();

        return response;
    }

    /**
     * Encrypts an array of bytes to a base64 string using a public key.
     *
     * @param toEncrypt The array of bytes to encrypt.
     * @param key       The public key to encrypt the bytes with.
     *
     * @return The string that is corresponding to the encrypted bytes.
     */
    public static String encryptForSami( final byte[] toEncrypt, final PublicKey key ) throws InvalidKeyException {

        String result;

        // Only the listed cipher exceptions become AssertionError. InvalidKeyException is declared
        // and propagates, so a bad key remains a recoverable error for the caller.
        try{

            // Initialize the cipher with the padding type for sami
            final Cipher cipher = Analytics.createCipher(Cipher.ENCRYPT_MODE, key, PaddingType.SAMI);

            // Do the encryption
            final byte[] encrypted = cipher.doFinal(toEncrypt);

            // Base64.DEFAULT inserts line breaks, including a trailing newline. Callers that need
            // a single-line value must strip them.
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);

        }catch( NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException |
                InvalidAlgorithmParameterException | NoSuchAlgorithmException e ){

            throw new AssertionError("encryption for sami failed - " + e);
        }

        return result;
    }


}
