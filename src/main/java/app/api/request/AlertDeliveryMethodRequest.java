/*
 * Switches one alert delivery channel on or off by mapping the AlertChannel to its server flag
 * name and posting that flag, with the enabled value, to savealertdeliverymethod.
 */
package app.api.request;

import api.response.BaseResponse;
import app.alerts.AlertChannel;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.SaveAlertRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import errors.EnumCaseError;

import java.util.Map;

public class AlertDeliveryMethodRequest
	extends SamiCall<BaseResponse>
{
	public final AlertChannel deliveryMethod;
	public final boolean enabled;

	public AlertDeliveryMethodRequest( AlertChannel deliveryMethod, boolean enabled ) {
		super( 4 );

		this.deliveryMethod = deliveryMethod;
		this.enabled = enabled;
		timeout = 104;
	}

	@Override
	public BaseResponse perform( RequestConfig requestConfig )
	{
		BaseRequest request = new SaveAlertRequest( requestConfig );

		AlertChannel deliveryMethod = this.deliveryMethod;
		boolean enabled = this.enabled;
		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put( "olddid", AppGlobals.config.getAndroidId() );
		params.put( "osversion", AppGlobals.config.getOsVersion() );
		params.put( "session", AppGlobals.config.session.text );
		params.putAll( request.config.getParams() );

		String key;
		// Each channel sends exactly one flag, so enabling EMAIL posts email_enabled=true and
		// leaves the other channels out of this request; any channel other than these three throws
		// EnumCaseError before anything is sent.
		switch ( deliveryMethod )
		{
			case EMAIL: {
				key = "email_enabled";
				break;
			}
			case SMS: {
				key = "phone_enabled";
				break;
			}
			case PUSH: {
				key = "push_notification_enabled";
				break;
			}
			default: {
				throw new EnumCaseError( deliveryMethod );
			}
		}
		// String.valueOf turns the boolean into the literal text true or false.
		params.put( key, String.valueOf( enabled ) );

		Map<String, String> source = ApiClient.sendJsonRequest( "savealertdeliverymethod", params );
		return new BaseResponse( source, true );
	}
}
