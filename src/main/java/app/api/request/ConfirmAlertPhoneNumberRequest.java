/*
 * Sends a phone number and its position to confirmalertphonenumber with the usual device and
 * session params, and returns the server's response unchanged.
 */
package app.api.request;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.SaveAlertRequest;
import app.service.request.config.RequestConfig;

public class ConfirmAlertPhoneNumberRequest extends SamiCall<BaseResponse> {

    public final String phoneNumber;
    /**
     * Sent as decimal text; it also chooses the superclass argument in the constructor.
     */
    public final int position;

    public ConfirmAlertPhoneNumberRequest(String phoneNumber, int position) {
        // Position 2 passes 7 to the superclass and any other position passes 3, e.g. position 1
        // gives 3.
        super(position == 2 ? 7 : 3);
        this.phoneNumber = phoneNumber;
        this.position = position;
        timeout = 104;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new SaveAlertRequest(config);
        String phone_number = this.phoneNumber;
        int position = this.position;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        // Config params go in after the device and session keys, so they overwrite any of those
        // with the same name; phone_number and position are set after them.
        params.putAll(request.config.getParams());
        params.put("phone_number", phone_number);
        params.put("position", String.valueOf(position));
        return new BaseResponse(ApiClient.sendJsonRequest("confirmalertphonenumber", params), true);
    }
}
