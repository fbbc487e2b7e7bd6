/*
 * Creates a payment through one of four endpoints, chosen by whether the draft has a batch and
 * whether it recurs. Every branch starts from the shared device, OS-version and session parameters
 * plus the config's parameters. Batch branches send the batch id and payee list, while
 * single-payee branches send payee, payment method, amount, credit flag and optional currency.
 * Only the recurring branches add frequency and termination data, and only the single-payee
 * branches copy a returned payment id into the response bundle.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import app.users.termination.TerminationMapper;
import app.users.ScheduledPayment;
import app.net.api.ApiClient;
import app.request.CardRequest;
import app.service.request.config.RequestConfig;
import text.format.DateFormats;

import java.util.Date;
import java.util.Map;

/**
 * Handles the server call to create a payment
 * <p/>
 * <b>Parameter : </b> {@link ScheduledPayment}
 * <p/>
 * <b>Response  : </b> {@link BaseResponse}
 */
public class PaymentCreate extends SamiCall<BaseResponse> {

  public final ScheduledPayment paymentDraft;

  public PaymentCreate(ScheduledPayment paymentDraft) {
    super(14);
    timeout = 102;
    this.paymentDraft = paymentDraft;
  }

  @Override
  public BaseResponse perform(RequestConfig config) {

    BaseResponse response;

    // The two flags choose among four endpoints. Only the two recurring paths send frequency data.
    if(paymentDraft.hasBatch()) {
      // create scheduled batch payment call
      if(paymentDraft.recurring) {
        // Recurring batch path, posted to createscheduleretailplusbatchpayment; pd.recurrence is
        // read without a null check here, so a recurring batch draft needs a recurrence.
        CardRequest request = new CardRequest(config);
        ScheduledPayment pd = this.paymentDraft;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());

        // set payee's payment info
        params.put("batch_id", pd.batch.batchId);
        // payees is sent as the string form of the batch's payee collection.
        params.put("payees", pd.batch.payees.toString());

        // Set account number
        params.put("accountnumber", pd.accountNumber);

        //Set Payment Data
        params.put("effectivedate", DateFormats.formatIso(pd.effectiveDate));
        // is_same_day is true when the effective date falls on the current day; batch paths always
        // send it, single-payee paths only for ACH.
        params.put("is_same_day", String.valueOf(DateFormats.isSameDay(new Date(), pd.effectiveDate)));
        params.put("memo", pd.memo);
        params.put("prenote", String.valueOf(pd.prenote));

        // Set ACH origination data
        if(pd.originatingId != null) {
          // Origination identifier and name are sent only when the draft carries an originating
          // id.
          params.put("originating_identifier", pd.originatingId.originatingId.value);
          params.put("originating_name", pd.originatingId.name);
        }

        // Set Payment Schedule Data
        params.put("frequency", pd.recurrence.frequency.itemId.value);

        // set terminate condition
        final TerminateCondition terminate = pd.recurrence.terminateCondition;
        if(terminate != null) {
          TerminateCondition.TerminateOption choice = terminate.condition;
          // The option's type id is translated into the server's termination code by
          // TerminationMapper.
          params.put("terminate_condition", TerminationMapper.toSami(choice.typeId.value));

          // The extra field depends on the option's ordinal: ordinal 1 with value 6 adds
          // until_total_payments=6, ordinal 2 adds until_end_date from a Date value, and any other
          // ordinal sends only the code.
          Object value = terminate.value;
          // 1: until a number of payments, 2: until an end date
          switch(choice.ordinal()) {
            default:
              break;
            case 1:
              params.put("until_total_payments", String.valueOf(value));
              break;
            case 2:
              params.put("until_end_date", DateFormats.formatIso((Date)value));
              break;
          }
        }

        response = new BaseResponse(ApiClient.sendJsonRequest("createscheduleretailplusbatchpayment", params), true);
      } else { // create batch payment call
        // One-time batch path: the same fields as the recurring batch path without schedule data,
        // posted to initiateretailbatchpayment.
        CardRequest request = new CardRequest(config);
        ScheduledPayment pd = this.paymentDraft;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());

        // set payee's payment info
        params.put("batch_id", pd.batch.batchId);
        params.put("payees", pd.batch.payees.toString());

        // Set account number
        params.put("accountnumber", pd.accountNumber);

        //Set Payment Data
        params.put("effectivedate", DateFormats.formatIso(pd.effectiveDate));
        params.put("is_same_day", String.valueOf(DateFormats.isSameDay(new Date(), pd.effectiveDate)));
        params.put("memo", pd.memo);
        params.put("prenote", String.valueOf(pd.prenote));

        // Set ACH origination data
        if(pd.originatingId != null) {
          params.put("originating_identifier", pd.originatingId.originatingId.value);
          params.put("originating_name", pd.originatingId.name);
        }

        response = new BaseResponse(ApiClient.sendJsonRequest("initiateretailbatchpayment", params), true);
      }


    } else {
      // create single payee call
      if(paymentDraft.recurring) {
        // Recurring single-payee path, posted to createscheduleretailpluspayment.
        CardRequest request = new CardRequest(config);
        ScheduledPayment pd = this.paymentDraft;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());

        // set payee's payment info
        params.put("payee_id", pd.payee.payeeId);
        params.put("payment_method", pd.paymentOption.getOptionKey());
        // amountText is sent exactly as the draft holds it, with no formatting here.
        params.put("amount", pd.amountText);

        //Set Payment Data
        params.put("effectivedate", DateFormats.formatIso(pd.effectiveDate));
        params.put("memo", pd.memo);
        // The comparison with ACH is exact and case-sensitive, so any other option key omits
        // is_same_day.
        if(pd.paymentOption.getOptionKey().equals("ACH")) {
          params.put("is_same_day", String.valueOf(DateFormats.isSameDay(new Date(), pd.effectiveDate)));
        }

        // Set ACH origination data
        if(pd.originatingId != null) {
          params.put("originating_identifier", pd.originatingId.originatingId.value);
          params.put("originating_name", pd.originatingId.name);
        }

        // Set account number
        params.put("accountnumber", pd.unbalanced ? null : pd.accountNumber);

        // Set credit flag
        params.put("is_credit", String.valueOf(pd.credit));

        // Set currency
        if(pd.internationalWire) {
          // currency is sent only for international wires, and unbalanced drafts put a null
          // account number into the map in place of pd.accountNumber.
          params.put("currency", pd.currency.getCurrencyCode());
        }

        // Set Payment Schedule Data
        final FrequencySchedule fs = pd.recurrence;
        // Unlike the batch path, a missing recurrence is allowed here and simply leaves out
        // frequency and termination.
        if(fs != null) {
          params.put("frequency", fs.frequency.itemId.value);

          final TerminateCondition terminate = fs.terminateCondition;
          if(terminate != null) {
            String code = TerminationMapper.toSami(terminate.condition.typeId.value);
            // The mapped code picks the fields by name, ignoring case: OneTime sends no
            // terminate_condition, UntilEndDate adds the formatted end date, UntilTotalPayments
            // adds the count, and any other code is sent with no extra field.
            if(code.equalsIgnoreCase("OneTime") == false) {
              params.put("terminate_condition", code);
            }
            if(code.equalsIgnoreCase("UntilEndDate")) {
              params.put("until_end_date", DateFormats.formatIso((Date)terminate.value));
            } else if(code.equalsIgnoreCase("UntilTotalPayments")) {
              params.put("until_total_payments", String.valueOf(terminate.value));
            }
          }
        }

        response = new BaseResponse(ApiClient.sendJsonRequest("createscheduleretailpluspayment", params), true);
        // The id comes from the reply data; a null, empty or literal null string in any case is
        // ignored, so the bundle only receives a usable id.
        String paymentId = response.data.get("id");
        if((paymentId != null) && (paymentId.equalsIgnoreCase("null") == false) && (paymentId.isEmpty() == false)) {
          response.getBundle().putString("com.dortevik.intent.extra.ID", paymentId);
        }
      } else {
        // One-time single-payee path: the same payee fields without schedule data, posted to
        // createretailpayment.
        CardRequest request = new CardRequest(config);
        ScheduledPayment pd = this.paymentDraft;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());

        // set payee's payment info
        params.put("payee_id", pd.payee.payeeId);
        params.put("payment_method", pd.paymentOption.getOptionKey());
        params.put("amount", pd.amountText);

        //Set Payment Data
        params.put("effectivedate", DateFormats.formatIso(pd.effectiveDate));
        params.put("memo", pd.memo);
        if(pd.paymentOption.getOptionKey().equals("ACH")) {
          params.put("is_same_day", String.valueOf(DateFormats.isSameDay(new Date(), pd.effectiveDate)));
        }

        // Set ACH origination data
        if(pd.originatingId != null) {
          params.put("originating_identifier", pd.originatingId.originatingId.value);
          params.put("originating_name", pd.originatingId.name);
        }

        // Set account number
        params.put("accountnumber", pd.unbalanced ? null : pd.accountNumber);

        // Set credit flag
        params.put("is_credit", String.valueOf(pd.credit));

        // Set currency
        if(pd.internationalWire) {
          params.put("currency", pd.currency.getCurrencyCode());
        }

        response = new BaseResponse(ApiClient.sendJsonRequest("createretailpayment", params), true);
        String paymentId = response.data.get("id");
        if((paymentId != null) && (paymentId.equalsIgnoreCase("null") == false) && (paymentId.isEmpty() == false)) {
          response.getBundle().putString("com.dortevik.intent.extra.ID", paymentId);
        }
      }
    }


    return response;

  }

}
