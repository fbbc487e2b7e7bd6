/*
 * Fetches the user's cards from the "card" endpoint and, on success, turns the JSON array reply
 * into a MailboxList stored in a fresh bundle on the response. perform builds one parameter map
 * from the common params, device id, OS version and session, then the LegacyLimitRequest config,
 * sends it, and parses only when the reply reports success.
 */
package app.api.request;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.response.BaseResponse;
import app.payments.model.mailbox.Mailbox;
import app.payments.model.mailbox.MailboxList;
import app.core.AppGlobals;
import app.json.parsers.ResponseParser;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.LegacyLimitRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

public final class BankCardsRequest extends SamiCall<BaseResponse> {

    public BankCardsRequest() {
        super(1);
        timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig sessionConfiguration) {
        BaseRequest request = new LegacyLimitRequest(sessionConfiguration);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.osVersion);
        params.put("session", AppGlobals.config.session.text);
        // Merged after the device and session entries, so a config param with the same key
        // overrides them.
        params.putAll(request.config.getParams());
        BaseResponse requestResponse = new BaseResponse(ApiClient.send("card", params), false);
        if (requestResponse.isSuccess()) {
            Bundle bundle = new Bundle();
            MailboxList list = new MailboxList();
            // The message must be a JSON array whose elements each hold a "card" object. A missing
            // "card" throws JSONException, which @SneakyThrows lets escape unchecked, and then the
            // response gets no bundle.
            JSONArray array = new JSONArray(requestResponse.getMessage());

            List<Mailbox> items = new ArrayList<Mailbox>();
            for (int n = 0; n < array.length(); n++) {
                JSONObject jsonObject = array.getJSONObject(n);
                JSONObject cardObject = jsonObject.getJSONObject("card");
                Mailbox card = ResponseParser.parseCard(cardObject);
                items.add(card);
            }
            list.mailboxes = items;
            bundle.putSerializable("com.dortevik.intent.extra.LIST_BANKCARDS", list);
            requestResponse.bundle = bundle;
        }
        return requestResponse;
    }
}
