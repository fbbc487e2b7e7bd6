/*
 * Fetches the text banking settings from the textbankingsettings endpoint and, on success, copies
 * them into a LanguageSelection held in a new bundle on the response. The parameter map is built
 * from common client params, device ID, OS version, session and DevicePreferenceRequest config
 * params. The setter names do not match the JSON fields: phone_number1 goes to setLanguageCode,
 * phone_number2 to setName, the two activation flags to setIsDefault and setEnabled, and the two
 * account numbers to setDisplayName and setLocaleTag.
 */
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
        BaseRequest request = new DevicePreferenceRequest( config );

        // client information
        Map<String, String> params = AppGlobals.buildCommonParams();

        // device information
        params.put( "olddid", AppGlobals.config.getAndroidId() );
        params.put( "osversion",        AppGlobals.config.getOsVersion() );

        // session information
        params.put( "session",        AppGlobals.config.session.text );

        // request configuration
        params.putAll( request.config.getParams() );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "textbankingsettings", params );
        BaseResponse response = new BaseResponse(maps, true);

        if( response.isSuccess() ) {
            Bundle bundle = new Bundle();

            JSONObject json =
                    new JSONObject( response.getMessage() );

            final LanguageSelection settings = new LanguageSelection();

            settings.setLanguageCode( Analytics.optStringOrNull( json, "phone_number1" ) );
            settings.setName( Analytics.optStringOrNull( json, "phone_number2" ) );
            // The string fields go through Analytics.optStringOrNull. The two activation flags use
            // getBoolean, which throws JSONException when a flag is missing or is neither a
            // boolean nor a "true"/"false" string.
            settings.setIsDefault(
                    json.getBoolean( "is_phone_number1_activated" ) );
            settings.setEnabled(
                    json.getBoolean( "is_phone_number2_activated" ) );
            settings.setDisplayName(
                    Analytics.optStringOrNull( json, "primary_account_number" ) );
            settings.setLocaleTag(
                    Analytics.optStringOrNull( json, "from_account_number" ) );

            // wrap the successful response
            bundle.putSerializable( "com.dortevik.intent.extra.TEXT_BANKING_BUNDLE", settings );
            // Assigning the new bundle replaces the response's previous bundle reference, so
            // afterwards only the settings entry is carried.
            response.bundle = bundle;
        }

        return response;
    }
}
