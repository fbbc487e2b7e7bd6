/*
 * Fetches the full details of one P2P transfer from "fullp2pdetails". On success it updates the
 * given Transfer in place with the fee from the response and turns off its details flag. It then
 * puts the same object into the response bundle.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

import app.core.AppGlobals;
import api.response.BaseResponse;
import e.g.f.l.transfers.Transfer;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.QuoteRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import text.format.MoneyFormats;

/**
 * Requests the full details of a P2P transfer.
 */
public class P2pDetailsRequest extends SamiCall<BaseResponse> {

    public final Transfer transfer;

    public P2pDetailsRequest(final Transfer transfer) {
        super(5);
        this.transfer = transfer;
        this.timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(final RequestConfig config) {
        final BaseRequest request = new QuoteRequest(config);
        final Transfer transfer = this.transfer;
        final Map<String,String> data = AppGlobals.buildCommonParams();
        data.put("olddid", AppGlobals.config.getAndroidId());
        data.put("osversion", AppGlobals.config.getOsVersion());
        data.put("session", AppGlobals.config.session.text);
        data.putAll(request.config.getParams());
        // The server identifies the transfer by getId().
        data.put("transfer_id", transfer.getId());
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("fullp2pdetails", data), true);

        if (response.isSuccess()) {
            final String message = response.getMessage();
            final JSONObject json = new JSONObject(message);

            // A response without a "payment" object throws JSONException through SneakyThrows
            // before the transfer is changed.
            JSONObject payment = json.getJSONObject("payment");
            // The fee is parsed from the display string fee4Display, so it depends on MoneyFormats
            // accepting that format.
            transfer.fee = MoneyFormats.parseDecimal(payment.getString("fee4Display"));
            // The caller's own Transfer object is modified, so anyone holding it sees the new fee
            // and the disabled details flag.
            transfer.detailsEnabled = false;

            final Bundle bundle = response.getBundle();
            // The bundle holds the same mutated instance, not a separate copy.
            bundle.putSerializable("com.dortevik.intent.extra.PAYMENT", transfer);
        }

        return response;
    }
}
