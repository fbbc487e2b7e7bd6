/*
 * Updates one preference key with two calls to the same updateproductinstancepreference endpoint:
 * the first stores the nickname with valuetype NICKNAME, and the second stores the hidden value
 * with valuetype HIDDEN. Each call builds its own parameter map from the common parameters, the
 * device and session fields, and the DevicePreferenceRequest config. The method returns the second
 * call's response, with a Bundle attached that holds the key, the nickname and whether the first
 * call succeeded.
 */
package app.api.request;

import android.os.Bundle;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.DevicePreferenceRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class AccountNicknameUpdateRequest
	extends SamiCall<BaseResponse>
{
	public String key;
	public String value;
	public String hiddenValue;

	public AccountNicknameUpdateRequest( String key, String nickname, String hiddenValue ) {
		super( 2 );

		this.key = key;
		this.value = nickname;
		this.hiddenValue = hiddenValue;
		timeout = 105;
	}

	@Override
	public BaseResponse perform( RequestConfig requestConfig )
	{
		BaseRequest request = new DevicePreferenceRequest( requestConfig );

		String key = this.key;
		String value = this.value;
		String hiddenValue = this.hiddenValue;
		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put( "olddid", AppGlobals.config.getAndroidId() );
		params.put( "osversion", AppGlobals.config.getOsVersion() );
		params.put( "session", AppGlobals.config.session.text );
		params.putAll( request.config.getParams() );
		params.put( "key", key );
		params.put( "value", value );
		params.put( "valuetype", "NICKNAME" );

		Map<String, String> source = ApiClient.sendJsonRequest( "updateproductinstancepreference", params );
		BaseResponse nicknameResponse = new BaseResponse( source, true );

		// A fresh map is built instead of editing params, so the second call carries valuetype
		// HIDDEN and the hidden value and keeps nothing from the first request's map.
		Map<String, String> hiddenParams = AppGlobals.buildCommonParams();
		hiddenParams.put( "olddid", AppGlobals.config.getAndroidId() );
		hiddenParams.put( "osversion", AppGlobals.config.getOsVersion() );
		hiddenParams.put( "session", AppGlobals.config.session.text );
		hiddenParams.putAll( request.config.getParams() );
		hiddenParams.put( "key", key );
		hiddenParams.put( "value", hiddenValue );
		hiddenParams.put( "valuetype", "HIDDEN" );

		Map<String, String> hiddenSource = ApiClient.sendJsonRequest( "updateproductinstancepreference", hiddenParams );
		BaseResponse response = new BaseResponse( hiddenSource, true );

		Bundle bundle = new Bundle();
		// Callers see the nickname outcome only through this flag, because the returned response's
		// own success state comes from the HIDDEN call, so a failed nickname update can still come
		// back as an overall success.
		bundle.putBoolean( "com.dortevik.extra.ACCOUNT_NICKNAME_UPDATE", nicknameResponse.isSuccess() );
		bundle.putString( "com.dortevik.intent.extra.KEY", key );
		bundle.putString( "com.dortevik.extra.ACCOUNT_NICKNAME", value );
		response.bundle = bundle;
		return response;
	}
}
