/*
 * Opens a session with a PIN through createsessionwithpin, sending the FCM registration token
 * stored in the default shared preferences. On success, the returned session is stored via
 * AppGlobals.updateSession. The response then passes through d.y.AppUtils.applyServerConfig.
 * onResultReady hands the final response to d.y.AppUtils.updateRenmeTor.
 */
package app.api.request;

import android.preference.PreferenceManager;

import com.dortevik.App;

import java.util.Map;

import org.json.JSONException;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.SessionInfoRequest;
import app.service.request.config.RequestConfig;

public class CreateSessionWithPinRequest extends SamiCall<BaseResponse> {
    public final String pin;

    public CreateSessionWithPinRequest(String pin) {
        super(99902);
        timeout = 101;
        this.pin = pin;
    }

    @Override
    public BaseResponse perform(RequestConfig config) throws JSONException {
        // A missing token is sent as an empty string, not null.
        String registrationToken = PreferenceManager
                .getDefaultSharedPreferences(App.instance.getApplicationContext())
                .getString("FCMRegistrationToken", "");
        BaseRequest request = new SessionInfoRequest(config);
        String pin = this.pin;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        // This sends whatever session text is held before the call; the new session is stored only
        // after the response arrives.
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("pin", pin);
        params.put("notificationtoken", registrationToken);
        // This passes false as the second BaseResponse argument, whereas most requests here pass
        // true.
        BaseResponse res = new BaseResponse(ApiClient.sendJsonRequest("createsessionwithpin", params), false);
        if (res.isSuccess()) {
            // store the newly created session globally
            AppGlobals.updateSession(res.data.get("session"), true);
        }
        // Both successful and failed responses go through applyServerConfig, and its result, not
        // res, is returned.
        return d.y.AppUtils.applyServerConfig(res);
    }

    @Override
    public void onResultReady(BaseResponse response) throws JSONException {
        d.y.AppUtils.updateRenmeTor(response);
    }
}
