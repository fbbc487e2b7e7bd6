/*
 * Updates a sweep transfer on the server from a TransactionModel, sending its accounts, target
 * amount and balance conditions. On success it applies the message text to the response through
 * MessageRequest.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.bills.transaction.TransactionModel;
import app.net.api.ApiClient;
import app.request.MessageRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class UpdateSweepTransferRequest extends SamiCall<BaseResponse> {
   /**
    * Not final, so it can be reassigned after construction; perform reads it once into a local at
    * the start.
    */
   public TransactionModel transfer;

   public UpdateSweepTransferRequest(TransactionModel transfer) {
      super(2);
      this.timeout = 102;
      this.transfer = transfer;
   }

   @Override
   public BaseResponse perform(RequestConfig config) {
      MessageRequest request = new MessageRequest(config);
      TransactionModel transfer = this.transfer;
      Map<String, String> params = AppGlobals.buildCommonParams();
      params.put("olddid", AppGlobals.config.getDeviceId());
      params.put("osversion", AppGlobals.config.getOsVersion());
      params.put("session", AppGlobals.config.session.text);
      params.putAll(request.config.getParams());
      // Field names differ from the keys: name becomes transfer_id, schedule.number becomes
      // balance_type, owner.number becomes monitor_balance_condition and type becomes description.
      // fromAccount, toAccount, amount, schedule and owner must be non-null or this throws.
      params.put("transfer_id", transfer.name);
      params.put("monitor_accountnumber", transfer.fromAccount.getAccountNumber());
      params.put("transfer_accountnumber", transfer.toAccount.getAccountNumber());
      // The amount is sent in its toString form, so its text depends on the amount's type rather
      // than on a currency formatter.
      params.put("target_amount", transfer.amount.toString());
      params.put("balance_type", transfer.schedule.number);
      params.put("monitor_balance_condition", transfer.owner.number);
      params.put("description", transfer.type);
      Map<String, String> result = ApiClient.sendJsonRequest("updatesweeptransfer", params);
      // The reply is read with the false flag, and only a successful response is passed to
      // applyMessageText.
      BaseResponse response = new BaseResponse(result, false);
      if(response.isSuccess()) {
         MessageRequest.applyMessageText(response);
      }

      return response;
   }
}
