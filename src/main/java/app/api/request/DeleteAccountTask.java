/*
 * Deletes a linked external account. perform identifies the account by the number, routing number
 * and type in the AccountAlias, sends the a2adeleteaccount request through
 * TextShareRequest.createRequest, and returns that response. On success, the account_id from the
 * parsed share body is copied into the response bundle for the caller.
 */
package app.api.request;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.payments.model.transfer.AccountAlias;
import app.request.BaseRequest;
import app.request.TextShareRequest;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

public class DeleteAccountTask extends SamiCall<BaseResponse> {

    public final AccountAlias accountDetails;

    public DeleteAccountTask(AccountAlias accountAlias) {
        super(2);
        this.timeout = 102;
        accountDetails = accountAlias;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig config) {
        BaseRequest textShareRequest = new TextShareRequest(config);
        AccountAlias accountAlias = this.accountDetails;
        Map<String, String> buildRequestParams = AppGlobals.buildCommonParams();
        buildRequestParams.put("olddid", AppGlobals.config.getDeviceId());
        buildRequestParams.put("osversion", AppGlobals.config.getOsVersion());
        buildRequestParams.put("session", AppGlobals.config.session.text);
        // Parameters from the text-share request's config come after the common ones, so they
        // override any key the two share.
        buildRequestParams.putAll(textShareRequest.config.getParams());
        buildRequestParams.put("accountnumber", accountAlias.accountNumber);
        buildRequestParams.put("routingnumber", accountAlias.routingNumber);
        buildRequestParams.put("accounttype", accountAlias.accountType);
        BaseResponse createRequest = TextShareRequest.createRequest("a2adeleteaccount", buildRequestParams);
        if (createRequest.isSuccess()) {
            // Runs only on success. The parsed body is expected to carry account_id, and its
            // getString result is stored as is.
            createRequest.getBundle().putString("account_id", TextShareRequest.parseShareBody(createRequest).getString("account_id"));
        }
        return createRequest;
    }
}
