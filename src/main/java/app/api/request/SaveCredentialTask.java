/*
 * Sends a login preference value and flag through DevicePreferenceRequest and, only if the server
 * accepts it, records the matching LoginType locally through LoginTypeManager.
 */
package app.api.request;

import com.dortevik.App;

import api.response.BaseResponse;
import app.request.DevicePreferenceRequest;
import app.res.LoginType;
import app.res.LoginTypeManager;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

/**
 * Performs a request to set the user's login preference
 */
public class SaveCredentialTask extends SamiCall<BaseResponse> {

    public String value;
    public boolean flag;

    public SaveCredentialTask(String value, boolean flag) {
        super(5);

        this.value = value;
        this.flag = flag;

        timeout = 105;
    }

    @Override
    public BaseResponse perform(RequestConfig requestConfig) {
        final BaseResponse httpResponse = new DevicePreferenceRequest(requestConfig)
                .updateDevicePreference(value, Boolean.toString(flag));

        if (httpResponse.isSuccess()) {
            // A false flag falls back to PASSWORD whatever value holds; only a true flag has value
            // parsed into a login type.
            LoginType loginType = !flag ? LoginType.PASSWORD : LoginType.parse(value);
            LoginTypeManager loginTypeManager = new LoginTypeManager(App.instance);
            loginTypeManager.setLoginType(loginType);
        }

        return httpResponse;
    }
}
