/*
 * Sends an edited bill payment to billpay_payment_update and handles the server's follow-up
 * prompts. perform collects the device and session params and the payment's fields. When the
 * payment's transfer has pending steps, it also adds a JSON answers object with the prompt name
 * and postal address. On success, the response's JSON message goes to
 * PaymentJsonParser.applyPayeeAnswers; if steps remain on the transfer afterwards, the payment is
 * put into the response bundle, and the session is marked stale. onResultReady reports a
 * qualifying action to the rating handler whenever a session exists.
 */
package app.api.request;

import android.os.Bundle;

import com.dortevik.App;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import bank.payments.address.PostalAddress;
import bank.payments.model.Invoice;
import bank.payments.model.Transfer;
import bank.payments.model.TransferStep;
import app.payments.parser.PaymentJsonParser;
import bank.payments.network.BucketEntry;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CalendarRequest;
import app.service.request.config.RequestConfig;
import app.model.store.AccountDataStore;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import text.format.DateFormats;

public class BillpayPaymentUpdateRequest extends SamiCall<BaseResponse> {

    /**
     * The payment being updated; applyPayeeAnswers may change its transfer in place, and the
     * payment is serialized into the response bundle when steps remain.
     */
    public final Invoice payment;

    public BillpayPaymentUpdateRequest(Invoice payment) {
        super(3);
        timeout = 102;
        this.payment = payment;
    }

    @Override
    public void onResultReady(BaseResponse response) {
        // The response is not read, so the rating event fires whenever a session exists, whether
        // or not the update succeeded.
        RatingEventSink sink = App.instance.getSession();
        if (sink != null) {
            RatingEvent event = RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED;
            ((RatingEventHandler) sink).handleEvent(event);
        }
    }

    @Override
    public BaseResponse perform(RequestConfig config) throws JSONException {
        BaseRequest request = new CalendarRequest(config);
        Invoice payment = this.payment;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());

        // Names the two prompt types this request can answer; the answers block below only ever
        // sets one of these two.
        params.put("prompts_supported", "AddDeliveryMethodProfile,UpdateDeliveryMethodProfile");

        params.put("payment_id", payment.reference);
        params.put("funding_account_id", payment.account.accountId);
        params.put("amount", payment.amountDue.toString());
        // When the stored session's permissions.allowed flag is set, the paid date is sent;
        // otherwise the due date is sent.
        Date date = ((AccountDataStore) AppGlobals.hook).session.value.permissions.allowed ? payment.paidDate : payment.dueDate;
        params.put("date", DateFormats.formatIso(date));
        BucketEntry entry = payment.networkInfo;
        // With no network info, the deliveryoption_id key is still put, with a null value.
        params.put("deliveryoption_id", entry != null ? entry.key : null);
        params.put("memo", payment.billerCode);

        Map<String, String> answers = new HashMap<>();
        // Answers are built only while the transfer has steps. The prompt name comes from the last
        // step's type, so a last step of any other type yields address fields without a prompt.
        if (payment.transfer.hasSteps()) {

            if (payment.transfer.getLastStep().type == TransferStep.StepType.ADD_DELIVERY_METHOD) {
                answers.put("prompt", "AddDeliveryMethodProfile");
            } else if (payment.transfer.getLastStep().type == TransferStep.StepType.UPDATE_DELIVERY_METHOD) {
                answers.put("prompt", "UpdateDeliveryMethodProfile");
            }

            PostalAddress address = payment.transfer.contact;
            if (address != null) {
                // The contact's name is sent as address1 and its first line as address2.
                answers.put("address1", address.name);
                answers.put("address2", payment.transfer.contact.line1);
                answers.put("city", payment.transfer.contact.city);
                answers.put("state", payment.transfer.contact.state);
                answers.put("zip_code", payment.transfer.contact.postalCode);
            }
        }
        // With no steps, or steps with no recognised type and no address, the map is empty and the
        // answers parameter is left out.
        if (!answers.isEmpty()) {
            params.put("answers", new JSONObject(answers).toString());
        }

        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("billpay_payment_update", params), true);
        if (response.isSuccess()) {
            // The message is parsed as a JSON object; a message that is not JSON makes perform
            // throw JSONException.
            JSONObject data = new JSONObject(response.getMessage());
            // A non-null prompt means the server wants more input, and applyPayeeAnswers updates
            // the transfer from that data.
            if (!data.isNull("prompt")) {
                Transfer xfer = payment.transfer;

                PaymentJsonParser.applyPayeeAnswers(xfer, data);

                if (xfer.hasSteps()) { // update response bundle for new steps
                    Bundle bundle = new Bundle();
                    // The whole payment, not only its transfer, is serialized under the PAYMENT
                    // extra.
                    bundle.putSerializable("com.dortevik.intent.extra.PAYMENT", payment);
                    response.bundle = bundle;
                }
            }
            // A text field replaces the message, which until here held the raw JSON.
            if (!data.isNull("text")) {
                response.setMessage(data.getString("text"));
            }
        }
        if (response.isSuccess()) {
            // The session is flagged stale after any successful update, whether or not a new
            // prompt came back.
            App.instance.getListener().session.stale = true;
        }
        return response;
    }
}
