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

    public BillPayRuleDeleteRequest( Transfer t) {
        super( 10 );

        rule = t;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) throws JSONException {
        BaseRequest h = new CalendarRequest( config );

        Transfer b = rule;

        // client information
        Map<String, String> p = AppGlobals.buildCommonParams();

        // device information
        p.put( "olddid", AppGlobals.config.getAndroidId() );
        p.put( "osversion",        AppGlobals.config.getOsVersion() );

        // session information
        p.put( "session",        AppGlobals.config.session.text );

        // request configuration
        p.putAll( h.config.getParams() );

        p.put( "rule_id", b.schedules.get(0).getId());
        p.put( "payee_id", b.transferId );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "billpay_rule_delete", p );
        BaseResponse e = new BaseResponse(maps, true);

        String m = null;

        if( e.isSuccess() ) {
            JSONObject nullCheck =
                    new JSONObject( e.getMessage() );

            if( !nullCheck.isNull( "text" ) ) {
                m = nullCheck.getString( "text" );
                e.setMessage( m );
                // the review and history screens show the text as the snackbar text
                e.getBundle().putString( "com.dortevik.extra.SNACKBAR_TEXT", m );
            }
        }

        if( e.isSuccess() ) {
            App.instance.getListener().session.stale = true;
        }

        return e;
    }
}
