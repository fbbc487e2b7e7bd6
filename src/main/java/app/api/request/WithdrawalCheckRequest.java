/*
 * Posts a checkwithdrawal request carrying only the common, device and session parameters plus the
 * LimitRequest config, and returns the server result wrapped in a BaseResponse with no further
 * processing.
 */
package app.api.request;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.LimitRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class WithdrawalCheckRequest
	extends SamiCall<BaseResponse>
{
	public WithdrawalCheckRequest() {
		super( 4375 );
		timeout = 104;
	}

	@Override
	public BaseResponse perform( RequestConfig requestConfig )
	{
		BaseRequest request = new LimitRequest( requestConfig );

		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put( "olddid", AppGlobals.config.getAndroidId() );
		params.put( "osversion", AppGlobals.config.getOsVersion() );
		params.put( "session", AppGlobals.config.session.text );
		// Because putAll runs last, a config parameter named olddid, osversion or session replaces
		// the device value set above.
		params.putAll( request.config.getParams() );

		Map<String, String> source = ApiClient.sendJsonRequest( "checkwithdrawal", params );
		return new BaseResponse( source, true );
	}
}
