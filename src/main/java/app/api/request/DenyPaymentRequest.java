/*
 * Rejects a scheduled retail payment, or a whole batch of them, with a reason through one of two
 * endpoints. perform chooses the endpoint from hasBatch on the held ScheduledPayment. Both
 * branches build the same common device and session parameters from a CardRequest config, and both
 * return the raw BaseResponse without reading its body.
 */
package app.api.request;

import app.core.AppGlobals;
import api.response.BaseResponse;
import app.users.ScheduledPayment;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CardRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

public class DenyPaymentRequest extends SamiCall<BaseResponse>
{
    /**
     * Holds either a batch or a single payment; its hasBatch result decides which endpoint perform
     * calls, and its paymentId is sent in either case.
     */
    public final ScheduledPayment batch;
    /**
     * Sent unchanged as the reason parameter in both branches.
     */
    public final String reason;

    public DenyPaymentRequest(final ScheduledPayment batch, final String reason)
    {
        super(12);
        timeout = 102;
        this.batch = batch;
        this.reason = reason;
    }

    @Override
    public BaseResponse perform(RequestConfig config)
    {
        // A batch sends its paymentId as batch_id to denyretailbatchpayment. Otherwise the same
        // paymentId goes as payment_id to denyretailpayment.
        if (this.batch.hasBatch()) // if batch payment approval
        {
            final BaseRequest request = new CardRequest(config);
            final ScheduledPayment batch = this.batch;
            final String reason = this.reason;

            // build params
            Map<String, String> params = AppGlobals.buildCommonParams();
            params.put("olddid", AppGlobals.config.getAndroidId());
            params.put("osversion", AppGlobals.config.getOsVersion());
            params.put("session", AppGlobals.config.session.text);
            params.putAll( request.config.getParams());
            // The same paymentId field that the single-payment branch sends as payment_id goes
            // here as batch_id.
            params.put("batch_id", batch.paymentId);
            params.put("reason", reason);

            // Neither branch parses the body or sets a bundle, so callers can only read success
            // and message from the response.
            BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("denyretailbatchpayment", params), true);
            return response;
        }
        else
        {
            final BaseRequest request = new CardRequest(config);
            final String payID = this.batch.paymentId;
            final String reason = this.reason;

            // build params
            Map<String, String> params = AppGlobals.buildCommonParams();
            params.put("olddid", AppGlobals.config.getAndroidId());
            params.put("osversion", AppGlobals.config.getOsVersion());
            params.put("session", AppGlobals.config.session.text);
            params.putAll( request.config.getParams());

            // Set after putAll, so these values override any payment_id or reason key coming from
            // the request config.
            params.put("payment_id", payID);
            params.put("reason", reason);

            final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("denyretailpayment", params), true);

            return response;
        }
    }
}
