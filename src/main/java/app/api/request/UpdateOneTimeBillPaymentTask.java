/*
 * Edits a one-time bill payment. perform reads the payee template, account, amount, next date,
 * delivery option and memo from the Payment and sends them as the ppupdateonetimebillpayment
 * request. On success it rewrites the response message to add the confirmation number and delivery
 * date from the reply data. A success also marks the app listener's menu data stale, and
 * onResultReady reports a qualifying action to the rating session when one exists.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import bank.payments.network.BucketEntry;
import app.payments.Payment;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.PayeeRequest;
import app.service.request.config.RequestConfig;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import text.format.DateFormats;
import text.format.MoneyFormats;

public class UpdateOneTimeBillPaymentTask extends SamiCall<BaseResponse> {

    public final Payment paymentEntry;

    public UpdateOneTimeBillPaymentTask(Payment payment) {
        super(4);
        paymentEntry = payment;
        timeout = 102;
    }

    @Override
    public void onResultReady(BaseResponse baseResponse) {
        RatingEventSink session = App.instance.getSession();
        if (session != null) {
            ((RatingEventHandler) session).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        Map<String, String> buildRequestParams;
        BaseRequest payeeRequest = new PayeeRequest(config);
        Payment paymentEntry = this.paymentEntry;
        buildRequestParams = AppGlobals.buildCommonParams();
        buildRequestParams.put("olddid", AppGlobals.config.getDeviceId());
        buildRequestParams.put("osversion", AppGlobals.config.getOsVersion());
        buildRequestParams.put("session", AppGlobals.config.session.text);
        buildRequestParams.putAll(payeeRequest.config.getParams());
        buildRequestParams.put("payment_id", paymentEntry.id);
        // payee and bankAccount are dereferenced without checks, so both must be set on the
        // Payment.
        buildRequestParams.put("template_id", paymentEntry.payee.payeeTemplateId);
        buildRequestParams.put("accountnumber", paymentEntry.bankAccount.getAccountNumber());
        buildRequestParams.put("amount", MoneyFormats.formatCurrency(paymentEntry.amount));
        buildRequestParams.put("date", DateFormats.formatCalendar(paymentEntry.nextDate));
        BucketEntry recurrence = paymentEntry.recurrence;
        // Unlike in the other tasks, deliveryoption_id and memo are put even when null, so both
        // keys are always present. A null recurrence gives a null value.
        buildRequestParams.put("deliveryoption_id", recurrence != null ? recurrence.key : null);
        buildRequestParams.put("memo", paymentEntry.memo);
        BaseResponse baseResponse = new BaseResponse(ApiClient.sendJsonRequest("ppupdateonetimebillpayment", buildRequestParams), true);
        if (baseResponse.isSuccess()) {
            // For example, a message "Updated" with confirmationNumber A1 and expectedDeliveryDate
            // D becomes "Updated. Confirmation Number: A1. Delivery Date: D". A null lookup is
            // appended as the text null.
            StringBuilder sb = new StringBuilder();
            sb.append(baseResponse.getMessage());
            sb.append(". Confirmation Number: ");
            sb.append(baseResponse.data.get("confirmationNumber"));
            sb.append(". Delivery Date: ");
            sb.append(baseResponse.data.get("expectedDeliveryDate"));
            baseResponse.setMessage(sb.toString());
        }
        // Checked again after the rewrite. The message change does not alter success, so both
        // steps run for the same responses.
        if (baseResponse.isSuccess()) {
            App.instance.getListener().menu.stale = true;
        }
        return baseResponse;
    }
}
