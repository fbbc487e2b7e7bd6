/*
 * Sends an addpayee request built from the common, device and session parameters plus the
 * PayeeIdsRequest config, with impl fixed to FULLBILLPAY_IPAY, and marks the listener's
 * preferences as stale when the server reports success.
 */
package app.api.request;

import com.dortevik.App;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.PayeeIdsRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class AddPayeeRequest
	extends SamiCall<BaseResponse>
{
	public AddPayeeRequest() {
		super( 5 );
		timeout = 102;
	}

	@Override
	public BaseResponse perform( RequestConfig requestConfig )
	{
		BaseRequest request = new PayeeIdsRequest( requestConfig );

		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put( "olddid", AppGlobals.config.getAndroidId() );
		params.put( "osversion", AppGlobals.config.getOsVersion() );
		params.put( "session", AppGlobals.config.session.text );
		// Config parameters are merged after the device fields and before impl, so a config entry
		// with the same name replaces olddid, osversion or session, while impl always keeps its
		// fixed value.
		params.putAll( request.config.getParams() );
		params.put( "impl", "FULLBILLPAY_IPAY" );

		Map<String, String> source = ApiClient.sendJsonRequest( "addpayee", params );

		BaseResponse response = new BaseResponse( source, true );
		// The stale flag is set only on success and is never cleared here.
		if ( response.isSuccess() )
		{
			App.instance.getListener().preferences.stale = true;
		}
		return response;
	}
}
