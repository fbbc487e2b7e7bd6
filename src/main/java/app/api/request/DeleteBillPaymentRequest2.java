/*
 * Deletes a scheduled bill payment by id through "deletebillpayment". nextOnly adds a next_only
 * flag to limit the delete to the next occurrence. On success the listener's profile, not its
 * session, is marked stale.
 */
package app.api.request;

import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.InfoRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import com.dortevik.App;

import java.util.Map;

/**
 * Deletes a scheduled bill payment.
 */
public class DeleteBillPaymentRequest2 extends SamiCall<BaseResponse> {

    public final String billPaymentId;
    public final boolean nextOnly;

    /**
     * Constructs a DeleteBillPaymentRequest2 with default timeout and dialogType values.
     *
     * @param billPaymentId The billpayment id to delete
     * @param nextOnly Whether only the next occurrence is deleted
     */
    public DeleteBillPaymentRequest2(final String billPaymentId, boolean nextOnly) {
        super(3);
        this.timeout = 106;
        this.billPaymentId = billPaymentId;
        this.nextOnly = nextOnly;
    }

    @Override
    public BaseResponse perform(final RequestConfig config) {
        // InfoRequest is used only to supply the config parameters merged below.
        final BaseRequest request = new InfoRequest(config);
        final String billPaymentId = this.billPaymentId;
        final boolean nextOnly = this.nextOnly;
        final Map<String,String> data = AppGlobals.buildCommonParams();
        data.put("olddid", AppGlobals.config.getAndroidId());
        data.put("osversion", AppGlobals.config.getOsVersion());
        data.put("session", AppGlobals.config.session.text);
        data.putAll(request.config.getParams());
        data.put("billpayment_id", billPaymentId);
        // When nextOnly is false the key is left out entirely instead of being sent as "false".
        if (nextOnly) {
            data.put("next_only", "true");
        }
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("deletebillpayment", data), true);

        if (response.isSuccess()) {
            // Only a successful delete marks the profile stale, so a failed call leaves the cached
            // profile as it is.
            App.instance.getListener().profile.stale = true;
        }

        return response;

    }
}
