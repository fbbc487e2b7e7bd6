/*
 * Sends a new sweep transfer to the "addsweeptransfer" endpoint and returns the server's response.
 * perform fills one parameter map in a set order: the shared common parameters, the device and
 * session values from AppGlobals.config, the MessageRequest's config parameters, and last the
 * fields of the TransactionModel passed to the constructor.
 */
package app.api.request;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.bills.transaction.TransactionModel;
import app.request.BaseRequest;
import app.request.MessageRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

import java.util.Map;

public class AddSweepTransferRequest extends SamiCall<BaseResponse> {

    public TransactionModel sweepTransfer;

    public AddSweepTransferRequest(TransactionModel sweepTransfer) {
        super(1);
        this.sweepTransfer = sweepTransfer;
        timeout = 102;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new MessageRequest(config);
        Map<String, String> map = AppGlobals.buildCommonParams();
        map.put("olddid", AppGlobals.config.getDeviceId());
        map.put("osversion", AppGlobals.config.getOsVersion());
        map.put("session", AppGlobals.config.session.text);
        // Config parameters are added after the device and session entries, so a config key with
        // the same name replaces them. The transfer fields below are put last and win over both.
        map.putAll(request.config.getParams());
        // The source account goes out as the monitored account and the destination as the transfer
        // account. balance_type takes the schedule number and the balance condition takes the
        // owner number.
        map.put("monitor_accountnumber", sweepTransfer.fromAccount.getAccountNumber());
        map.put("transfer_accountnumber", sweepTransfer.toAccount.getAccountNumber());
        map.put("target_amount", sweepTransfer.amount.toString());
        map.put("balance_type", sweepTransfer.schedule.number);
        map.put("monitor_balance_condition", sweepTransfer.owner.number);
        map.put("description", sweepTransfer.type);
        // On success the response message is put into its bundle; the sweep list is not
        // flagged stale.
        BaseResponse response = new BaseResponse(ApiClient.execute("addsweeptransfer", map), false);
        if (response.isSuccess()) {
            MessageRequest.applyMessageText(response);
        }
        return response;
    }
}
