/*
 * Creates a bill-pay rule on the server from the first schedule of a Transfer, and reports a
 * rating event once the result is ready. perform sends the shared device and session parameters,
 * amount, date, funding account and frequency data, plus a JSON answers object for a
 * delivery-method prompt when the transfer has steps. On success the reply message is parsed as
 * JSON. Prompt data is applied back onto the same Transfer, which goes into the response bundle
 * while it still has steps, and the response message becomes the reply's message or text. A
 * successful call also flags the listener's session as stale.
 */
package app.api.request;

import android.os.Bundle;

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
import app.request.CalendarRequest;
import app.service.request.config.RequestConfig;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import text.format.DateFormats;
import com.dortevik.App;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillPayRuleAdd extends SamiCall<BaseResponse> {

  public final Transfer billPayRule;

  public BillPayRuleAdd(Transfer billPayRule) {
    super(8);
    timeout = 102;
    this.billPayRule = billPayRule;
  }

  @Override public void onResultReady(BaseResponse response) {
    // The session may be null, in which case no event is sent; a non-null sink must also be a
    // RatingEventHandler or the cast fails.
    RatingEventSink eventSink = App.instance.getSession();
    if(eventSink != null) {
      ((RatingEventHandler) eventSink).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
    }
  }

  @Override
  public BaseResponse perform(RequestConfig config) throws JSONException {
    CalendarRequest request = new CalendarRequest(config);
    Transfer rule = this.billPayRule;
    Map<String, String> params = AppGlobals.buildCommonParams();
    params.put("olddid", AppGlobals.config.getAndroidId());
    params.put("osversion", AppGlobals.config.getOsVersion());
    params.put("session", AppGlobals.config.session.text);
    params.putAll(request.config.getParams());

    // Set prompts
    final String PROMPTS = "AddDeliveryMethodProfile,UpdateDeliveryMethodProfile";
    // Lists the follow-up prompts this client can answer; these two names are the only values sent
    // back under the prompt answer below.
    params.put("prompts_supported", PROMPTS);

    // Set Payee Id
    params.put("payee_id", rule.transferId);

    // Set Amount
    params.put("amount", rule.schedules.get(0).amount.toString());

    // Set date
    params.put("date", DateFormats.formatIso(rule.schedules.get(0).nextDate));

    // Set Funding Account
    if(rule.schedules.get(0).fundingAccountId != null) {
      // Only the first schedule is read anywhere in this method, and an empty schedules list makes
      // the get(0) calls throw before any request is sent.
      params.put("funding_account_id", rule.schedules.get(0).fundingAccountId);
    }

    // Set frequency data
    final FrequencyOption frequency = rule.schedules.get(0).scheduledPayment.frequency;
    final TerminateCondition terminate = rule.schedules.get(0).scheduledPayment.terminateCondition;
    params.put("frequency", rule.schedules.get(0).scheduledPayment.frequency.itemId.value);
    params.put("rule_type", rule.schedules.get(0).termination.id);
    // End date and instance count are sent only for recurring rules whose terminate value is set;
    // for example a NUMBER condition with value 12 adds instances=12 and no end_date, while a
    // one-time rule sends neither.
    if((frequency.oneTime == false) && (terminate != null) && (terminate.value != null) && (terminate.condition == TerminateCondition.TerminateOption.END_DATE)) {
      // The END_DATE branch casts the value to Date, so a value stored with that condition must be
      // a Date.
      params.put("end_date", DateFormats.formatIso((Date)terminate.value));
    }
    if((frequency.oneTime == false) && (terminate != null) && (terminate.value != null) && (terminate.condition == TerminateCondition.TerminateOption.NUMBER)) {
      params.put("instances", String.valueOf(terminate.value));
    }

    // Set Answers if delivery method has been added or changed
    final Map<String, String> answers = new HashMap<>();
    // The prompt name follows the last step's type, and the address comes from the transfer's
    // contact, with its name sent as address1 and its line1 as address2.
    if(rule.hasSteps()){

      if(rule.getLastStep().type == TransferStep.StepType.ADD_DELIVERY_METHOD) {
        answers.put("prompt", "AddDeliveryMethodProfile");
      } else if (rule.getLastStep().type == TransferStep.StepType.UPDATE_DELIVERY_METHOD) {
        answers.put("prompt", "UpdateDeliveryMethodProfile");
      }

      PostalAddress address = rule.contact;
      if (address != null) {
        answers.put("address1", address.name);
        answers.put("address2", address.line1);
        answers.put("city", address.city);
        answers.put("state", address.state);
        answers.put("zip_code", address.postalCode);
      }
    }
    // An empty map, meaning no matching prompt and no contact, leaves the answers parameter out;
    // otherwise all answers travel as one JSON string.
    if(!answers.isEmpty()) {
      params.put("answers", new JSONObject(answers).toString());
    }

    BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("billpay_rule_add", params), true);
    if(response.isSuccess()) {
      // The reply message must be a JSON object; if it is not, the JSONException propagates out of
      // perform.
      JSONObject object = new JSONObject(response.getMessage());
      // isNull is true both for a missing key and for a JSON null, so only a real prompt value
      // leads to applying answers.
      if(object.isNull("prompt") == false) {
        // Update payee with back end changes
        PaymentJsonParser.applyPayeeAnswers(billPayRule, object);

        // Hand the payee back while it still has steps
        if(billPayRule.hasSteps()) {
          final Bundle bundle = new Bundle();
          bundle.putSerializable("com.dortevik.intent.extra.PAYEE", billPayRule);
          // The bundle holds the same Transfer instance that was passed in, now updated from the
          // reply.
          response.bundle = bundle;
        }
      }

      // Use the message, else the text, as response message
      if(object.isNull("message") == false) {
        response.setMessage(object.getString("message"));
      } else if(object.isNull("text") == false) {
        response.setMessage(object.getString("text"));
      }
    }

    // Checked again after the message has been replaced, so the stale flag is set only when the
    // add succeeded.
    if(response.isSuccess()) {
      App.instance.getListener().session.stale = true;
    }
    return response;
  }
}
