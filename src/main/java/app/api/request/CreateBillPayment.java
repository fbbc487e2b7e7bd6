/*
 * Creates a bill payment for an invoice and handles a follow-up prompt that the server may send
 * back. perform fills the shared session parameters plus payee, funding account, amount, date,
 * delivery option and memo. It adds an "answers" JSON built from the transfer's last step and
 * contact address, then posts to billpay_payment_create. A prompt in the reply is applied to the
 * transfer, and if steps remain the invoice is returned in the response bundle. onResultReady
 * records a qualifying rating event without checking whether the response succeeded.
 */
package app.api.request;

import android.os.Bundle;

import com.dortevik.App;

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
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import app.model.store.AccountDataStore;
import text.format.DateFormats;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/** CreateBillPayment is used to create a bill payment. */
public class CreateBillPayment extends SamiCall<BaseResponse> {
    public final Invoice billPayment;

    public CreateBillPayment(Invoice billPayment) {
        super(2);
        this.timeout = 102;
        this.billPayment = billPayment;
    }

    @Override
    public void onResultReady(BaseResponse response) {
        RatingEventSink handler = App.instance.getSession();
        if (handler != null) {
            ((RatingEventHandler) handler).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public BaseResponse perform(RequestConfig config) throws JSONException {
        BaseRequest request = new CalendarRequest(config);

        final Invoice billPayment = this.billPayment;

        final Map<String, String> map = AppGlobals.buildCommonParams();
        map.put("olddid", AppGlobals.config.getAndroidId());
        map.put("osversion", AppGlobals.config.getOsVersion());
        map.put("session", AppGlobals.config.session.text);
        map.putAll(request.config.getParams());

        // Tells the server which prompt kinds the client can answer; these are the same two names
        // that may go into answers.prompt below.
        map.put("prompts_supported", "AddDeliveryMethodProfile,UpdateDeliveryMethodProfile");
        map.put("payee_id", billPayment.transfer.transferId);
        map.put("funding_account_id", billPayment.account.accountId);

        map.put("amount", billPayment.amountDue.toString());

        Date date = null;
        // A session permission flag picks the date: when it is allowed the invoice's paidDate is
        // sent, otherwise its dueDate.
        if (((AccountDataStore) AppGlobals.hook).session.value.permissions.allowed)
            date = billPayment.paidDate;
        else
            date = billPayment.dueDate;
        map.put("date", DateFormats.formatIso(date));

        BucketEntry networkInfo = billPayment.networkInfo;
        // A missing delivery option still puts the key, with a null value.
        map.put("deliveryoption_id", networkInfo != null ? networkInfo.key : null);
        map.put("memo", billPayment.billerCode);

        final Map<String, Object> answerMap = new HashMap<>();
        final Transfer transfer = billPayment.transfer;
        // Answers are built only when the transfer already has steps. A last step of any other
        // type leaves out the prompt, but the address may still be added.
        if (transfer.hasSteps()) {
            if (transfer.getLastStep().type == TransferStep.StepType.ADD_DELIVERY_METHOD)
                answerMap.put("prompt", "AddDeliveryMethodProfile");
            else if (transfer.getLastStep().type == TransferStep.StepType.UPDATE_DELIVERY_METHOD)
                answerMap.put("prompt", "UpdateDeliveryMethodProfile");

            final PostalAddress address = transfer.contact;
            if (address != null) {
                // The address name goes out as address1 and line1 as address2; there is no
                // separate name key.
                answerMap.put("address1", address.name);
                answerMap.put("address2", address.line1);
                answerMap.put("city", address.city);
                answerMap.put("state", address.state);
                answerMap.put("zip_code", address.postalCode);
            }
        }

        // With no prompt and no address, the answers key is left out entirely rather than sent as
        // an empty object.
        if (!answerMap.isEmpty())
            map.put("answers", new JSONObject(answerMap).toString());

        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("billpay_payment_create", map), true);
        if (response.isSuccess()) {
            // On success the message must be a JSON object; any other body makes the constructor
            // throw JSONException out of perform.
            final JSONObject respObject = new JSONObject(response.getMessage());
            if (respObject.isNull("prompt") == false) {
                PaymentJsonParser.applyPayeeAnswers(transfer, respObject);

                // This is checked again after applyPayeeAnswers, so the bundle is attached only if
                // the transfer still has steps once the answers are applied.
                if (transfer.hasSteps()) {
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("com.dortevik.intent.extra.PAYMENT", billPayment);

                    response.bundle = bundle;
                }
            }

            // A "text" field in the reply replaces the response message that the caller sees.
            if (respObject.isNull("text") == false)
                response.setMessage(respObject.getString("text"));
        }

        // The stale flag is set only on success, after any bundle and message changes.
        if (response.isSuccess())
            App.instance.getListener().session.stale = true;

        return response;
    }
}
