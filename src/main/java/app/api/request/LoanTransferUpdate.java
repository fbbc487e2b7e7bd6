package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.banking.core.model.account.LoanTransfer;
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
 * <b>Parameter : </b> {@link LoanTransfer}
 * <p/>
 * <b>Response  : </b> {@link BaseResponse}
 */
public final class LoanTransferUpdate extends SamiCall<BaseResponse> {

  public final LoanTransfer transfer;

  public LoanTransferUpdate(LoanTransfer transfer) {
    // Request parameters go in after the device and session keys, so a same-named key from the
    // request overwrites them, and every put after this line overwrites the request's value.
    super(3);
    timeoutInSeconds = 102;
    this.transfer = transfer;
  }

  @Override
  public BaseResponse perform(RequestConfig config) {
    UserRequest request = new UserRequest(config);
    LoanTransfer p = this.transfer;
    Map<String, String> params = AppGlobals.newParams();
    params.put("olddid", AppGlobals.environment.getOldDeviceId());
    params.put("osversion", AppGlobals.environment.getOsVersion());
    params.put("session", AppGlobals.environment.session.id);
    params.putAll(request.parameters.toMap());
    params.put("id", p.id.itemId);
    params.put("from_account_id", p.fromAccount.itemId);
    params.put("to_account_id", p.toAccount.itemId);

    // Optional fields are left out entirely when null rather than sent empty.
    if(p.amount != null) {
      params.put("amount", p.amount.toString());
    }
    if(p.percentage != null) {
      params.put("percentage", p.percentage.toString());
    }
    if(p.startDate != null) {
      params.put("start_date", DateFormats.formatIso(p.startDate));
    }
    if(p.type != null) {
      params.put("type", p.type.value.toString());
    }
    if(p.frequency != null) {
      // Frequency option
      params.put("frequency_option", p.frequency.frequency.item.itemId);
    }
    if(p.frequency != null && p.frequency.terminateCondition != null) {
      // Recurrence option,  Recurrence Count, End Date
      String field;
      String value;
      // 1: number of instances, 2: end date, anything else: until canceled
      switch(p.frequency.terminateCondition.condition.ordinal()) {
        default:
          field = "recurrence_option";
          value = PaymentSchedule.EndCondition.until_canceled.toString();
          break;
        case 1:
          field = "recurrence_option";
          // The option is written here because field and value are reassigned for the count below,
          // and the shared put after the switch sends only that one pair.
          params.put(field, PaymentSchedule.EndCondition.until_intances.toString());

          field = "recurrence_count";
          value = p.frequency.terminateCondition.value.toString();
          break;
        case 2:
          field = "recurrence_option";
          params.put(field, PaymentSchedule.EndCondition.until_date.toString());

          field = "end_date";
          // The value must be a Date when the ordinal is 2, or this cast throws.
          value = DateFormats.formatIso((Date) p.frequency.terminateCondition.value);
          break;
      }
      params.put(field, value);
    }
    if(p.description != null) {
      params.put("description", p.description);
    }

    BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("loan_transfer_update", params), true);
    if(response.isSuccess()) {
      // Only a successful update marks loan transfers for reload. A failure leaves the cached list
      // as it is.
      App.instance.getListener().loanTransfers.needsRefresh = true;
    }
    return response;
  }
}
