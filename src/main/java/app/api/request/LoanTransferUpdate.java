/*
 * Sends an update for one loan transfer to the loan_transfer_update endpoint. The id and both
 * account numbers are always sent; amount, percentage, start date, type, frequency, recurrence and
 * description are added only when their source fields are set. A successful reply sets the stale
 * flag on the listener's settings.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import account.data.ScheduledPayment;
import account.data.PaymentSchedule;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.UserRequest;
import app.service.request.config.RequestConfig;
import text.format.DateFormats;
import com.dortevik.App;

import java.util.Date;
import java.util.Map;

/**
 * Asks the server to update the provided loan-transfer. Upon success this api flags
 * the loan-transfer listener so it can load the latest changes.
 * <p/>
 * <b>Parameter : </b> {@link ScheduledPayment}
 * <p/>
 * <b>Response  : </b> {@link BaseResponse}
 */
public final class LoanTransferUpdate extends SamiCall<BaseResponse> {

  public final ScheduledPayment transfer;

  public LoanTransferUpdate(ScheduledPayment transfer) {
    super(3);
    timeout = 102;
    this.transfer = transfer;
  }

  @Override
  public BaseResponse perform(RequestConfig config) {
    UserRequest request = new UserRequest(config);
    ScheduledPayment transfer = this.transfer;
    Map<String, String> params = AppGlobals.buildCommonParams();
    params.put("olddid", AppGlobals.config.getAndroidId());
    params.put("osversion", AppGlobals.config.getOsVersion());
    params.put("session", AppGlobals.config.session.text);
    params.putAll(request.config.getParams());
    // transfer.id, transfer.account and transfer.secondaryAccount are read without checks, so all
    // three must be non-null.
    params.put("id", transfer.id.value);
    params.put("from_account_id", transfer.account.accountNumber);
    params.put("to_account_id", transfer.secondaryAccount.accountNumber);

    // minimumAmount is sent under amount and maximumAmount under percentage.
    if(transfer.minimumAmount != null) {
      params.put("amount", transfer.minimumAmount.toString());
    }
    if(transfer.maximumAmount != null) {
      params.put("percentage", transfer.maximumAmount.toString());
    }
    if(transfer.nextDate != null) {
      params.put("start_date", DateFormats.formatIso(transfer.nextDate));
    }
    if(transfer.payee != null) {
      params.put("type", transfer.payee.type.toString());
    }
    if(transfer.schedule != null) {
      // Frequency option
      params.put("frequency_option", transfer.schedule.frequency.itemId.value);
    }
    // The switch below keys on the condition enum's ordinal, so reordering that enum's constants
    // changes which fields are sent.
    if(transfer.schedule != null && transfer.schedule.terminateCondition != null) {
      // Recurrence option,  Recurrence Count, End Date
      String field;
      String value;
      // 1: number of instances, 2: end date, anything else: until canceled
      switch(transfer.schedule.terminateCondition.condition.ordinal()) {
        // Cases 1 and 2 write recurrence_option directly and leave field and value for the extra
        // entry, while the default leaves recurrence_option to the shared put after the switch.
        // For example ordinal 1 with value 6 yields recurrence_option=until_intances and
        // recurrence_count=6; ordinal 2 yields until_date plus an end_date formatted by
        // DateFormats.formatIso.
        default:
          field = "recurrence_option";
          value = PaymentSchedule.EndCondition.until_canceled.toString();
          break;
        case 1:
          field = "recurrence_option";
          params.put(field, PaymentSchedule.EndCondition.until_intances.toString());

          field = "recurrence_count";
          value = transfer.schedule.terminateCondition.value.toString();
          break;
        case 2:
          field = "recurrence_option";
          params.put(field, PaymentSchedule.EndCondition.until_date.toString());

          field = "end_date";
          // This case casts the terminate value to Date, so a value stored with this condition
          // must be a Date.
          value = DateFormats.formatIso((Date) transfer.schedule.terminateCondition.value);
          break;
      }
      params.put(field, value);
    }
    if(transfer.note != null) {
      params.put("description", transfer.note);
    }

    BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("loan_transfer_update", params), true);
    if(response.isSuccess()) {
      // Only a successful update flags the listener's settings as stale.
      App.instance.getListener().settings.stale = true;
    }
    return response;
  }
}
