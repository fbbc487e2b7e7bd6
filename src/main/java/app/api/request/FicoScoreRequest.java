/*
 * Downloads a credit score report and maps its JSON into a ScheduleDetails, which is put in the
 * response bundle and also handed to the shared AccountDataStore through touch. Parsing runs only
 * when the reply reports success. If a required array is missing from the JSON, JSONException
 * escapes through @SneakyThrows before either the bundle or the store is updated.
 */
package app.api.request;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.response.BaseResponse;
import app.bills.model.ScheduleDetails;
import app.bills.model.ScheduleItem;
import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.request.OfferRequest;
import app.res.Analytics;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

/**
 * FICO score request
 *
 */
public class FicoScoreRequest extends SamiCall<BaseResponse> {

    public FicoScoreRequest() {
        super(1);
        timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig sessionConfiguration) {
        Map<String, String> params = AppGlobals.buildRequestParams(new OfferRequest(sessionConfiguration));
        BaseResponse response = new BaseResponse(ApiClient.send("fico_score", params), false);
        if (response.isSuccess()) {//parse response message
            Bundle bundle = response.getBundle();
            JSONObject root = new JSONObject(response.getMessage());
            ScheduleDetails fico = new ScheduleDetails();
            {// parse root
                // JSON keys map to differently named fields: disclosure_text goes to id,
                // score_image to label and meter_image to reference.
                fico.score = Analytics.optStringOrNull(root, "score");
                fico.id = Analytics.optStringOrNull(root, "disclosure_text");
                fico.label = Analytics.optStringOrNull(root, "score_image");
                fico.reference = Analytics.optStringOrNull(root, "meter_image");

                // Required: a reply without "reasons" throws here, so nothing is stored.
                JSONArray reasonsArray = root.getJSONArray("reasons");

                // parse reasons list
                List<ScheduleItem> items = new ArrayList<ScheduleItem>();
                for (int i = 0; i < reasonsArray.length(); i++) {
                    JSONObject reasonJson = reasonsArray.getJSONObject(i);
                    ScheduleItem item = new ScheduleItem();

                    // parse reason json object
                    reasonJson.optInt("code");
                    // Each reason maps reason to key, description to value and keep_in_mind to
                    // title; a reply with 3 reasons yields 3 items in the same order.
                    item.key = Analytics.optStringOrNull(reasonJson, "reason");
                    item.value = Analytics.optStringOrNull(reasonJson, "description");
                    item.title = Analytics.optStringOrNull(reasonJson, "keep_in_mind");

                    items.add(item);
                }
                fico.items = items;
                // The headers map as congratulations_header to category, congratulations_message
                // to code and reasons_header to status.
                fico.category = Analytics.optStringOrNull(root, "congratulations_header");
                fico.code = Analytics.optStringOrNull(root, "congratulations_message");
                fico.status = Analytics.optStringOrNull(root, "reasons_header");
                // Also required, since getJSONArray throws when the key is absent. Each entry is
                // read as a string into tags in its original order.
                JSONArray legaleses = root.getJSONArray("additional_disclosures");
                fico.tags = new ArrayList<String>();
                if (legaleses != null) {
                    for (int n = 0; n < legaleses.length(); n++) {
                        String legal = legaleses.getString(n);
                        fico.tags.add(legal);
                    }
                }
            }

            bundle.putSerializable("com.dortevik.intent.extra.fico.SCORE_CONFIGURATION", fico);
            ((AccountDataStore) AppGlobals.hook).touch(fico);
        }
        return response;

    }
}
