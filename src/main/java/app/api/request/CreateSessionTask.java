/*
 * Logs a user in by posting credentials, an optional security question and answer, and the stored
 * push registration token to createsession. On success it stores the returned session through
 * AppGlobals.updateSession and records in the response bundle whether terms must be shown. The
 * response then passes through AppUtils.applyServerConfig before being returned, and onResultReady
 * hands the final response to AppUtils.updateRenmeTor.
 */
package app.api.request;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dortevik.App;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.SessionInfoRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import d.y.AppUtils;

import java.util.Map;

import org.json.JSONException;

/**
 * Performs a request to create a session.
 */
public class CreateSessionTask extends SamiCall<BaseResponse> {

    // *********************************************************************************************
    // CTOR
    // *********************************************************************************************

    public CreateSessionTask(final String userId, final String password,
            final String loginField3, final String loginField4,
            final String questionId, final String answer) {
        super(99901);
        timeout = 101;

        this.userId = userId;
        this.password = password;
        this.loginField3 = loginField3;
        this.loginField4 = loginField4;
        this.questionId = questionId;
        this.answer = answer;
    }

    // *********************************************************************************************
    // MEMBERS
    // *********************************************************************************************

    public final String userId;
    public final String password;
    public final String loginField3;
    public final String loginField4;
    public final String questionId;
    public final String answer;

    // *********************************************************************************************
    // API REQUEST
    // *********************************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse perform(RequestConfig requestConfig) throws JSONException {

        // A missing FCMRegistrationToken preference is sent as an empty string rather than left
        // out.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                App.instance.getApplicationContext());
        final String tokenRegistrationToken = sharedPreferences
                .getString("FCMRegistrationToken", "");

        final BaseRequest request = new SessionInfoRequest(requestConfig);

        final String userId = this.userId;
        final String password = this.password;
        final String loginField3 = this.loginField3;
        final String loginField4 = this.loginField4;
        final String questionId = this.questionId;
        final String answer = this.answer;

        // Parameters are layered: common values, then device, OS and session, then the
        // SessionInfoRequest config values, then the login fields; a later put replaces an earlier
        // one with the same key.
        final Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("uid", userId);
        params.put("pwd", password);
        params.put("loginfield3", loginField3);
        params.put("loginfield4", loginField4);
        params.put("notificationtoken", tokenRegistrationToken);
        params.put("question_id", questionId);

        // answer is added only when no earlier source already put one in, so an answer from the
        // common or config parameters takes precedence over the constructor argument; question_id
        // above has no such check.
        if (!params.containsKey("answer"))
            params.put("answer", answer);

        final BaseResponse httpResponse = new BaseResponse(
                ApiClient.sendJsonRequest("createsession", params), false);

        if (httpResponse.isSuccess()) {
            AppGlobals.updateSession(httpResponse.data.get("session"), true);
            // globaltc is read with Boolean.parseBoolean, so a missing value or anything other
            // than "true" (case ignored) stores false under SHOW_TERMS.
            httpResponse.getBundle().putBoolean("com.dortevik.intent.extra.SHOW_TERMS",
                    Boolean.parseBoolean(httpResponse.data.get("globaltc")));
        }

        return AppUtils.applyServerConfig(httpResponse);
    }

    /**
     * Forwards the result to AppUtils.updateRenmeTor and may throw JSONException from there.
     */
    @Override public void onResultReady(BaseResponse response) throws JSONException {
        AppUtils.updateRenmeTor(response);
    }
}
