/*
 * Fetches the alert delivery contact details from the alertscontactinfo endpoint and turns them
 * into an AlertRecipient. perform builds the shared parameter map in this order: common client
 * params, device ID, OS version, session text, then the SaveAlertRequest config params. It sends
 * the map as a JSON request and wraps the reply in a BaseResponse. The message is parsed as JSON
 * only on success, and the recipient is both put in the response bundle and returned as the value
 * of a ValueResponse.
 */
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

    /**
     * The instance initializer runs after super(1) returns, so timeout is 104 for every instance.
     */
    public AlertsContactInfoRequest(  ) { super( 1 ); }

    @Override
    public BaseResponse perform( RequestConfig config ) throws JSONException {
        BaseRequest request = new SaveAlertRequest( config );

        // client information
        Map<String, String> params = AppGlobals.buildCommonParams();

        // device information
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put( "osversion",      AppGlobals.config.getOsVersion() );

        // session information
        params.put("session", AppGlobals.config.session.text);

        // request configuration
        params.putAll( request.config.getParams() );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "alertscontactinfo", params );
        // The config params were merged last with putAll, so they replace any common, device or
        // session entry that has the same key.
        BaseResponse response = new BaseResponse(maps, false);

        AlertRecipient recipient = null;

        if( response.isSuccess() ) {
            // parse the response for the object
            Bundle bundle = response.getBundle();
            String message = response.getMessage();

            JSONObject json_object = new JSONObject( message );
            recipient = new AlertRecipient();
            // Takes the first entry of alerts_email_addresses as the primary address. getString(0)
            // throws JSONException when the array is empty, and perform declares that exception.
            recipient.primaryAddress = json_object.optJSONArray( "alerts_email_addresses" ).getString( 0 );

            // optional second address
            if ( json_object.optJSONArray( "alerts_email_addresses" ).length() > 1 ) {
                recipient.fallbackAddress = json_object.optJSONArray( "alerts_email_addresses" ).getString( 1 );
            }

            recipient.label = json_object.optJSONArray( "alerts_phone_numbers" ).getString( 0 );

            // A non-empty first phone number sets blocked. For example, alerts_phone_numbers
            // ["555-0100"] makes label "555-0100" and blocked true, and with only one entry
            // displayText and preferred are left untouched.
            if ( recipient.label != null && !recipient.label.isEmpty() ) {
                recipient.blocked = true;
            }

            // optional second phone number
            if (json_object.optJSONArray( "alerts_phone_numbers" ).length() > 1 ) {
                recipient.displayText = json_object.optJSONArray("alerts_phone_numbers").getString(1);
            }

            if ( recipient.displayText != null && !recipient.displayText.isEmpty() ) {
                recipient.preferred = true;
            }

            bundle.putSerializable( "com.dortevik.intent.extra.alerts.DELIVERY_CONFIGURATION", recipient );
        }

        // On failure recipient is still null, so the returned ValueResponse carries the response
        // with a null value.
        return new ValueResponse<>( response, recipient );
    }

}
