/*
 * Submits an otp, with the given hrt method and hrt intent, to hrt_submit, adding them to the
 * common, device and session parameters and the ReceiptRequest config. Any hard_token_attempts
 * value in the response is copied into the listener's auth challenge config before the response is
 * returned.
 */
package app.api.request;

import com.dortevik.App;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.ReceiptRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class WeldaZoSubmitRequest
	extends SamiCall<BaseResponse>
{
	public final String hrtMethod;
	public final String otp;
	public final String hrtIntent;

	@Override
	public BaseResponse perform( RequestConfig requestConfig )
	{
		BaseRequest request = new ReceiptRequest( requestConfig );

		String hrtMethod = this.hrtMethod;
		String otp = this.otp;
		String hrtIntent = this.hrtIntent;
		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put( "olddid", AppGlobals.config.getAndroidId() );
		params.put( "osversion", AppGlobals.config.osVersion );
		params.put( "session", AppGlobals.config.session.text );
		params.putAll( request.config.getParams() );
		params.put( "hrt_method", hrtMethod );
		params.put( "otp", otp );
		params.put( "hrt_intent", hrtIntent );

		Map<String, String> source = ApiClient.sendJsonRequest( "hrt_submit", params );
		BaseResponse response = new BaseResponse( source, false );

		String attemptsText = response.data.get( "hard_token_attempts" );
		if ( attemptsText != null )
		{
			// The attempts text is parsed as a decimal integer, and a non-numeric value throws
			// NumberFormatException instead of returning the response.
			Integer attempts = Integer.valueOf( response.data.get( "hard_token_attempts" ) );
			App.instance.getListener().authChallenge.config.pageCount = attempts;
		}

		return response;
	}

	/**
	 * Unlike the other requests here, this constructor assigns no timeout.
	 */
	public WeldaZoSubmitRequest( String hrtMethod, String otp, String hrtIntent ) {
		super( 1371 );

		this.hrtMethod = hrtMethod;
		this.otp = otp;
		this.hrtIntent = hrtIntent;
	}

}
