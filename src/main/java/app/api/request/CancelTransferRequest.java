/*
 * Cancels an existing account-to-account transfer through the a2acanceltransfer endpoint. It sends
 * the common device and session parameters plus the transfer's memo field as transfer_id through
 * TextShareRequest.createRequest, and only on success has parseShareBody parse the response body.
 */
package app.api.request;

import app.core.AppGlobals;
import api.response.BaseResponse;
import app.payments.model.transfer.TransferRequest;
import app.request.BaseRequest;
import app.request.TextShareRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

public class CancelTransferRequest extends SamiCall<BaseResponse>
{
    public final TransferRequest transfer;

    public CancelTransferRequest(final TransferRequest transfer)
    {
        super(5);
        timeout = 102;
        this.transfer = transfer;
    }

    @Override
    public BaseResponse perform(RequestConfig config)
    {
        final BaseRequest request = new TextShareRequest(config);
        final TransferRequest transfer = this.transfer;

        // build params
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll( request.config.getParams());
        // The transfer is identified to the server by its memo value; a null transfer fails here
        // before the call.
        params.put("transfer_id", transfer.memo);

        // call api
        BaseResponse response = TextShareRequest.createRequest("a2acanceltransfer", params);
        // A failed response is returned without parsing.
        if (response.isSuccess())
        {
            // parse message content
            TextShareRequest.parseShareBody(response);
        }

        return response;
    }
}
