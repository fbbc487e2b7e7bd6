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

		final BaseRequest h = new InfoRequest( config );

		// client information
		Map<String, String> p = AppGlobals.buildCommonParams();

		// device information
		p.put( "olddid", AppGlobals.config.getAndroidId() );
		p.put( "osversion",        AppGlobals.config.getOsVersion() );

		// session information
		p.put( "session",        AppGlobals.config.session.text );

		// request configuration
		p.putAll( h.config.getParams() );

		// package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "billpayments", p );
        BaseResponse e = new BaseResponse(maps, false);

		// only store the bill payments if the request is successful
		if( e.isSuccess() ) {

			final EventMarker hook = AppGlobals.hook;
			final String message = e.getMessage();
			final JSONObject json = new JSONObject( message );
			final BillPaymentPage page = new BillPaymentPage( json );

			( (AccountDataStore) hook ).setProfile( page );

		}

		return e;

	}

}
