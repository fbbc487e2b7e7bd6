/*
 * Saves the chosen screen as the STARTSCREEN device preference through DevicePreferenceRequest and
 * returns that request's response unchanged.
 */
package app.api.request;

import app.request.DevicePreferenceRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;

public class LoadStartScreenTask extends SamiCall<BaseResponse> {

    public String screen;

    public LoadStartScreenTask(String screen) {
        super(4);
        this.screen = screen;
        timeout = 105;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        DevicePreferenceRequest request = new DevicePreferenceRequest(config);
        // screen is read when perform runs, so a value assigned to the public field before then is
        // the one saved.
        String screen = this.screen;
        return request.updateDevicePreference("STARTSCREEN", screen);
    }
}
