package app.api.request;

import android.os.Bundle;

import api.response.BaseResponse;
import app.core.AppGlobals;
import e.g.f.l.language.LanguageSelection;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.DevicePreferenceRequest;
import app.res.Analytics;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the text banking settings and wraps them in the response bundle.
 */
public class DorvoNorSettingsRequest extends SamiCall<BaseResponse> {

    {               timeout = 104;
    }

    public DorvoNorSettingsRequest() {
        super( 8 );
    }

    @Override
    public BaseResponse perform( RequestConfig config ) throws JSONException {
        BaseRequest h = new DevicePreferenceRequest( config );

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
        Map<String, String> maps = ApiClient.sendJsonRequest( "textbankingsettings", p );
        BaseResponse e = new BaseResponse(maps, true);

        if( e.isSuccess() ) {
            Bundle x = new Bundle();

            JSONObject json =
                    new JSONObject( e.getMessage() );

            final LanguageSelection f = new LanguageSelection();

            f.setLanguageCode( Analytics.optStringOrNull( json, "phone_number1" ) );
            f.setName( Analytics.optStringOrNull( json, "phone_number2" ) );
            f.setIsDefault(
                    json.getBoolean( "is_phone_number1_activated" ) );
            f.setEnabled(
                    json.getBoolean( "is_phone_number2_activated" ) );
            f.setDisplayName(
                    Analytics.optStringOrNull( json, "primary_account_number" ) );
            f.setLocaleTag(
                    Analytics.optStringOrNull( json, "from_account_number" ) );

            // wrap the successful response
            x.putSerializable( "com.dortevik.intent.extra.TEXT_BANKING_BUNDLE", f );
            e.bundle = x;
        }

        return e;
    }
}
