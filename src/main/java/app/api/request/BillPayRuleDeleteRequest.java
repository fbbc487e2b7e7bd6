/*
 * Deletes a bill-pay rule through the billpay_rule_delete endpoint. perform builds the usual
 * parameter map (common client params, device ID, OS version, session, CalendarRequest config
 * params), adds the rule keys and wraps the reply in a BaseResponse. On success, a non-null "text"
 * field in the JSON message replaces the response message and is also put in the bundle as
 * snackbar text. A successful reply also marks the listener's session data stale.
 */
package app.api.request;

import api.response.BaseResponse;
import bank.payments.model.Transfer;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CalendarRequest;
import app.core.AppGlobals;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import com.dortevik.App;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to delete the specified {@link Transfer} instance.
 */
public class BillPayRuleDeleteRequest extends SamiCall<BaseResponse> {

    public final Transfer rule;

    {               timeout = 102;
    }

    public BillPayRuleDeleteRequest( Transfer rule) {
        super( 10 );

        this.rule = rule;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) throws JSONException {
        BaseRequest request = new CalendarRequest( config );

        // client information
        Map<String, String> params = AppGlobals.buildCommonParams();

        // device information
        params.put( "olddid", AppGlobals.config.getAndroidId() );
        params.put( "osversion",        AppGlobals.config.getOsVersion() );

        // session information
        params.put( "session",        AppGlobals.config.session.text );

        // request configuration
        params.putAll( request.config.getParams() );

        // Only the first entry of schedules supplies rule_id. These keys are put after the config
        // params, so they override any config entry of the same name.
        params.put( "rule_id", rule.schedules.get(0).getId());
        params.put( "payee_id", rule.transferId );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "billpay_rule_delete", params );
        BaseResponse response = new BaseResponse(maps, true);

        String text = null;

        if( response.isSuccess() ) {
            JSONObject json =
                    new JSONObject( response.getMessage() );

            if( !json.isNull( "text" ) ) {
                text = json.getString( "text" );
                response.setMessage( text );
                // the review and history screens show the text as the snackbar text
                response.getBundle().putString( "com.dortevik.extra.SNACKBAR_TEXT", text );
            }
        }

        if( response.isSuccess() ) {
            App.instance.getListener().session.stale = true;
        }

        return response;
    }
}
