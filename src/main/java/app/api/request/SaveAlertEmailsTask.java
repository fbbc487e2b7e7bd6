/*
 * Posts a primary and a secondary alert email address to savealertemailaddresses, using
 * SaveAlertRequest's configuration parameters, and returns the response without further handling.
 */
package app.api.request;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.SaveAlertRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

public class SaveAlertEmailsTask extends SamiCall<BaseResponse> {

    public final String email;
    public final String secondaryEmail;

    public SaveAlertEmailsTask(final String email, final String secondaryEmail) {
        super(2);

        this.email = email;
        this.secondaryEmail = secondaryEmail;

        this.timeout = 104;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse perform(RequestConfig requestConfig) {
        final BaseRequest request = new SaveAlertRequest(requestConfig);

        final String email = this.email;
        final String secondaryEmail = this.secondaryEmail;

        // Common, device, OS, session and config parameters go in first; the two email keys are
        // put last, so they override any same-named keys from those sources.
        final Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session",
                AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("emailaddress", email);
        params.put("secondary_email_address", secondaryEmail);

        // No success check follows; any outcome is left to the caller.
        final BaseResponse httpResponse =
                new BaseResponse(ApiClient.sendJsonRequest("savealertemailaddresses", params), true);

        return httpResponse;
    }
}
