/*
 * Loads the bill payments from the billpayments endpoint and stores them in the app-wide data
 * store. perform builds the shared parameter map from common client params, device ID, OS version,
 * session text and InfoRequest config params, then sends it and wraps the reply in a BaseResponse.
 * Only a successful response has its message parsed into a BillPaymentPage and passed to
 * setProfile. For that call AppGlobals.hook must be an AccountDataStore, or the cast fails. The
 * response is returned in both cases.
 */
package app.api.request;

import api.response.BaseResponse;
import billpay.payment.BillPaymentPage;
import app.core.AppGlobals;
import app.core.EventMarker;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.InfoRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillPaymentsRequest2 extends SamiCall<BaseResponse> {

	{
		timeout = 104;
	}

	public BillPaymentsRequest2() { super( 1 ); }

	@Override
	public BaseResponse perform( RequestConfig config ) throws JSONException {

		final BaseRequest request = new InfoRequest( config );

		// client information
		Map<String, String> params = AppGlobals.buildCommonParams();

		// device information
		params.put( "olddid", AppGlobals.config.getAndroidId() );
		params.put( "osversion",        AppGlobals.config.getOsVersion() );

		// session information
		params.put( "session",        AppGlobals.config.session.text );

		// request configuration
		params.putAll( request.config.getParams() );

		// package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "billpayments", params );
        BaseResponse response = new BaseResponse(maps, false);

		// only store the bill payments if the request is successful
		if( response.isSuccess() ) {

			final EventMarker hook = AppGlobals.hook;
			final String message = response.getMessage();
			final JSONObject json = new JSONObject( message );
			final BillPaymentPage page = new BillPaymentPage( json );

			( (AccountDataStore) hook ).setProfile( page );

		}

		return response;

	}

}
