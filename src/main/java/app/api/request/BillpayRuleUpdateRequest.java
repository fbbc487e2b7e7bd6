/*
 * Updates a recurring bill payment rule through billpay_rule_update. perform takes every schedule
 * value from the first entry of the transfer's schedules list and adds frequency and termination
 * params. While the transfer has pending steps, it also adds a JSON answers object with the prompt
 * and postal address. On success, the server's JSON message may add steps to the transfer via
 * PaymentJsonParser.applyPayeeAnswers, in which case the transfer goes into the response bundle.
 * The message or text field then replaces the raw message, and the session is marked stale.
 * onResultReady reports a qualifying action to the rating handler whenever a session exists.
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
import bank.payments.model.Transfer;
import bank.payments.model.TransferStep;
import app.payments.parser.PaymentJsonParser;
import api.response.BaseResponse;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.TerminateCondition;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CalendarRequest;
import app.service.request.config.RequestConfig;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import text.format.DateFormats;

public class BillpayRuleUpdateRequest extends SamiCall<BaseResponse> {

    /**
     * The transfer whose first schedule supplies the amount, date, funding account, frequency and
     * rule; an empty schedules list makes perform throw IndexOutOfBoundsException.
     */
    public final Transfer payee;

    public BillpayRuleUpdateRequest(Transfer payee) {
        super(9);
        this.timeout = 102;
        this.payee = payee;
    }

    @Override
    public BaseResponse perform(RequestConfig config) throws JSONException {
        BaseRequest request = new CalendarRequest(config);
        Transfer payee = this.payee;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());

        params.put("prompts_supported", "AddDeliveryMethodProfile,UpdateDeliveryMethodProfile");

        params.put("payee_id", payee.transferId);
        // Only the first schedule is read; any further schedules are not sent.
        params.put("amount", payee.schedules.get(0).amount.toString());
        params.put("date", DateFormats.formatIso(payee.schedules.get(0).nextDate));
        // A null funding account id leaves the key out instead of sending null.
        if (payee.schedules.get(0).fundingAccountId != null) {
            params.put("funding_account_id", payee.schedules.get(0).fundingAccountId);
        }

        // get the frequency information
        FrequencyOption frequencyOption = payee.schedules.get(0).scheduledPayment.frequency;
        // terminateCondition may be null and is checked below; frequency is dereferenced without a
        // check.
        TerminateCondition condition = payee.schedules.get(0).scheduledPayment.terminateCondition;

        params.put("frequency", frequencyOption.itemId.value);
        params.put("rule_type", payee.schedules.get(0).termination.id);
        params.put("rule_id", payee.schedules.get(0).getId());

        // An end date is sent only for repeating rules whose condition is END_DATE and whose value
        // is non-null; that value is cast to Date.
        if (!frequencyOption.oneTime && condition != null) {
            Object value = condition.value;
            if (value != null && condition.condition == TerminateCondition.TerminateOption.END_DATE) {
                params.put("end_date", DateFormats.formatIso((Date) value));
            }
        }
        // For repeating rules that end after a count, the count is sent as text, e.g. an Integer
        // 12 gives "12".
        if (!frequencyOption.oneTime && condition != null && condition.condition == TerminateCondition.TerminateOption.NUMBER) {
            params.put("instances", String.valueOf(condition.value));
        }

        Map<String, String> answers = new HashMap<>();
        // The answers logic matches the payment update: the prompt comes from the last step's
        // type, and the address comes from the transfer's contact.
        if (payee.hasSteps()) {

            if (payee.getLastStep().type == TransferStep.StepType.ADD_DELIVERY_METHOD) {
                answers.put("prompt", "AddDeliveryMethodProfile");
            } else if (payee.getLastStep().type == TransferStep.StepType.UPDATE_DELIVERY_METHOD) {
                answers.put("prompt", "UpdateDeliveryMethodProfile");
            }

            PostalAddress address = payee.contact;
            if (address != null) {
                answers.put("address1", address.name);
                answers.put("address2", payee.contact.line1);
                answers.put("city", payee.contact.city);
                answers.put("state", payee.contact.state);
                answers.put("zip_code", payee.contact.postalCode);
            }
        }
        // An empty map leaves the answers parameter out.
        if (!answers.isEmpty()) {
            params.put("answers", new JSONObject(answers).toString());
        }

        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("billpay_rule_update", params), true);
        if (response.isSuccess()) {
            // A message that is not JSON makes perform throw JSONException.
            JSONObject data = new JSONObject(response.getMessage());
            if (!data.isNull("prompt")) {

                // applyPayeeAnswers changes the transfer held in this request's field, which is
                // what the bundle below serializes.
                PaymentJsonParser.applyPayeeAnswers(payee, data);

                if (payee.hasSteps()) { // update response bundle for new steps
                    Bundle bundle = new Bundle();
                    // The transfer is stored under the PAYEE extra, whereas the payment update
                    // uses PAYMENT.
                    bundle.putSerializable("com.dortevik.intent.extra.PAYEE", payee);
                    response.bundle = bundle;
                }
            }
            // message takes precedence over text; with neither, the raw JSON stays as the message.
            if (!data.isNull("message")) {
                response.setMessage(data.getString("message"));
            } else if (!data.isNull("text")) {
                response.setMessage(data.getString("text"));
            }
        }
        if (response.isSuccess()) {
            // The session is flagged stale on any success, even when a new prompt came back.
            App.instance.getListener().session.stale = true;
        }
        return response;
    }

    @Override
    public void onResultReady(BaseResponse response) {
        RatingEventSink sink = App.instance.getSession();
        if (sink != null) {
            RatingEvent event = RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED;
            ((RatingEventHandler) sink).handleEvent(event);
        }
    }
}
