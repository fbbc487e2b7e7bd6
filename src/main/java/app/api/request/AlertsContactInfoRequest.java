package app.api.request;

import android.os.Bundle;

import api.response.BaseResponse;
import api.response.ValueResponse;
import app.alerts.AlertRecipient;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.SaveAlertRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets Alerts contact info from the server and returns it wrapped in a response object.
 */
public class AlertsContactInfoRequest extends SamiCall {

    {               timeout = 104;
    }

    public AlertsContactInfoRequest(  ) { super( 1 ); }

    @Override
    public BaseResponse perform( RequestConfig config ) throws JSONException {
        BaseRequest h = new SaveAlertRequest( config );

        // client information
        Map<String, String> p = AppGlobals.buildCommonParams();

        // device information
        p.put("olddid", AppGlobals.config.getAndroidId());
        p.put( "osversion",      AppGlobals.config.getOsVersion() );

        // session information
        p.put("session", AppGlobals.config.session.text);

        // request configuration
        p.putAll( h.config.getParams() );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "alertscontactinfo", p );
        BaseResponse e = new BaseResponse(maps, false);

        AlertRecipient d = null;

        if( e.isSuccess() ) {
            // parse the response for the object
            Bundle g = e.getBundle();
            String o = e.getMessage();

            JSONObject json_object = new JSONObject( o );
            d = new AlertRecipient();
            d.primaryAddress = json_object.optJSONArray( "alerts_email_addresses" ).getString( 0 );

            // optional second address
            if ( json_object.optJSONArray( "alerts_email_addresses" ).length() > 1 ) {
                d.fallbackAddress = json_object.optJSONArray( "alerts_email_addresses" ).getString( 1 );
            }

            d.label = json_object.optJSONArray( "alerts_phone_numbers" ).getString( 0 );

            if ( d.label != null && !d.label.isEmpty() ) {
                d.blocked = true;
            }

            // optional second phone number
            if (json_object.optJSONArray( "alerts_phone_numbers" ).length() > 1 ) {
                d.displayText = json_object.optJSONArray("alerts_phone_numbers").getString(1);
            }

            if ( d.displayText != null && !d.displayText.isEmpty() ) {
                d.preferred = true;
            }

            g.putSerializable( "com.dortevik.intent.extra.alerts.DELIVERY_CONFIGURATION", d );
        }

        return new ValueResponse<>( e, d );
    }

}
