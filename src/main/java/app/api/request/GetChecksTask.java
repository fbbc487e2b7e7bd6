/*
 * Fetches the user's check reorder records from the checks endpoint. On success each element of
 * the reply's JSON array becomes a Transfer, and the list is stored as a TransferList in the
 * response bundle under REORDER_CONTEXTS. Each element carries a check field holding a second,
 * string-encoded JSON object, and every value is read from that inner object. On failure the
 * response is returned with no bundle set here.
 */
package app.api.request;

import android.os.Bundle;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.LimitRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import app.res.Analytics;
import app.payments.model.transfer2.Transfer;
import app.payments.model.transfer2.TransferList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no arguments; every input comes from global config and the LimitRequest parameters.
 */
public class GetChecksTask extends SamiCall<BaseResponse> {

    public GetChecksTask() {
        super(1);
        timeout = 104;
    }

    @Override
    public BaseResponse perform(final RequestConfig requestConfig) throws JSONException {

        final BaseRequest request = new LimitRequest(requestConfig);

        final Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session",
                AppGlobals.config.session.text);
        params.putAll(request.config.getParams());

        final BaseResponse httpResponse = new BaseResponse(
                ApiClient.sendJsonRequest("checks", params), false);
        if (httpResponse.isSuccess()) {
            Bundle bundle = new Bundle();
            TransferList list = new TransferList();

            JSONArray jsonArray = new JSONArray(httpResponse.getMessage());
            List<Transfer> orderContexts = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject check = jsonArray.getJSONObject(i);
                // check holds JSON text rather than a nested object, so it is parsed a second
                // time; getString throws JSONException if an element lacks it.
                JSONObject contextObject = new JSONObject(check.getString("check"));
                Transfer data = new Transfer();
                // The five order-link fields are read only when format is present and not JSON
                // null; otherwise they keep whatever a new Transfer starts with.
                if (!contextObject.isNull("format")) {
                    data.format = Analytics.optStringOrNull(contextObject, "format");
                    data.method = Analytics.optStringOrNull(contextObject, "method");
                    data.url = Analytics.optStringOrNull(contextObject, "url");
                    data.html = Analytics.optStringOrNull(contextObject, "html");
                    data.params = Analytics.optStringOrNull(contextObject, "params");
                }

                // optBoolean gives false when enableordernow is absent.
                data.enableOrderNow = contextObject.optBoolean("enableordernow");
                // The remaining fields are read for every element, each through optStringOrNull.
                data.zip = Analytics.optStringOrNull(contextObject, "zip");
                data.cost = Analytics.optStringOrNull(contextObject, "cost");
                data.accountNumber = Analytics.optStringOrNull(contextObject, "accountnumber");
                data.checkImageUrl = Analytics.optStringOrNull(contextObject, "checkimageurl");
                data.orderStatus = Analytics.optStringOrNull(contextObject, "orderstatus");
                data.dateOfLastOrder = Analytics.optStringOrNull(contextObject, "dateoflastorder");
                data.city = Analytics.optStringOrNull(contextObject, "city");
                data.address1 = Analytics.optStringOrNull(contextObject, "address1");
                data.address2 = Analytics.optStringOrNull(contextObject, "address2");
                data.address3 = Analytics.optStringOrNull(contextObject, "address3");
                data.address4 = Analytics.optStringOrNull(contextObject, "address4");
                data.state = Analytics.optStringOrNull(contextObject, "state");
                // The key accountIDFormatted is mixed case, unlike the lowercase keys above, and
                // JSON key lookup is case-sensitive.
                data.accountIdFormatted = Analytics.optStringOrNull(contextObject, "accountIDFormatted");
                orderContexts.add(data);
            }

            // An empty array still produces a bundle holding an empty list.
            list.transfers = orderContexts;
            bundle.putSerializable("com.dortevik.intent.extra.REORDER_CONTEXTS", list);
            httpResponse.bundle = bundle;
        }

        return httpResponse;
    }
}
