/*
 * Registers a hard token credential through the hard_token_add_credential endpoint. perform first
 * rejects, with IllegalArgumentException, a credential that lacks its id, either OTP or its hard
 * token user. It then builds the usual map (common client params, device ID, OS version, session,
 * ReceiptRequest config params). hrt_intent is added only while the current session is valid,
 * followed by the credential fields including the nickname, and the reply is wrapped in a
 * BaseResponse.
 */
package app.api.request;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.ReceiptRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import account.model.HardTokenCredential;

import java.util.Map;

/**
 * Requests to register a secure token given the specified {@link HardTokenCredential}.
 */
public class WeldaZoAddCredentialRequest extends SamiCall<BaseResponse> {

    public final HardTokenCredential credential;
    public final String                 intent;

    public WeldaZoAddCredentialRequest(final HardTokenCredential credential, final String intent) {
        super( 1373 );

        this.credential = credential;
        this.intent = intent;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) {
        // nickname is the only credential field sent that is not required by this check.
        if(    credential.credentialId == null
            || credential.otp1 == null
            || credential.otp2 == null
            || credential.hardTokenUser == null ) {
            throw new IllegalArgumentException( "Insufficient data provided for token registration" );
        }

        BaseRequest request = new ReceiptRequest( config );

        HardTokenCredential credential = this.credential;
        String intent = this.intent;

        // client information
        Map<String, String> params = AppGlobals.buildCommonParams();

        // device information
        params.put( "olddid", AppGlobals.config.getAndroidId() );
        params.put( "osversion",        AppGlobals.config.osVersion );

        // session information
        params.put( "session",        AppGlobals.config.session.text );

        // request configuration
        params.putAll( request.config.getParams() );

        // inject the hard token intent into the request
        if ( AppGlobals.config.session.isValid() ) {
            // Without a valid session the intent is left out, so its value has no effect then.
            params.put( "hrt_intent", intent );
        }

        // request data
        params.put( "hard_token_user", credential.hardTokenUser );
        // The credential keys are put last and so override any config param of the same name.
        params.put( "credential_id", credential.credentialId );
        params.put( "otp1", credential.otp1 );
        params.put( "otp2", credential.otp2 );
        params.put( "credential_nickname", credential.nickname );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "hard_token_add_credential", params );
        return new BaseResponse( maps, false );
    }

}
