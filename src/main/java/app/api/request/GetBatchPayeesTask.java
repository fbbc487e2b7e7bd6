/*
 * Loads the payees of one batch. perform sends the batch id as the getretailpayeesforbatch
 * request, and on success parses the reply's payees array into a new Batch that travels back in
 * the response bundle. The Batch passed in only supplies the id and is not changed.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.users.Batch;
import app.payments.parser.PaymentJsonParser;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CardRequest;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

public class GetBatchPayeesTask extends SamiCall<BaseResponse> {

    public final Batch batch;

    public GetBatchPayeesTask(Batch batch) {
        super(25);
        this.timeout = 104;
        this.batch = batch;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig config) {
        BaseRequest cardRequest = new CardRequest(config);
        Batch requestBatch = batch;
        Map<String, String> buildRequestParams = AppGlobals.buildCommonParams();
        buildRequestParams.put("olddid", AppGlobals.config.getDeviceId());
        buildRequestParams.put("osversion", AppGlobals.config.getOsVersion());
        buildRequestParams.put("session", AppGlobals.config.session.text);
        buildRequestParams.putAll(cardRequest.config.getParams());
        buildRequestParams.put("batch_id", requestBatch.batchId);
        BaseResponse baseResponse = new BaseResponse(ApiClient.sendJsonRequest("getretailpayeesforbatch", buildRequestParams), true);
        if (baseResponse.isSuccess()) {
            JSONObject responseJson = new JSONObject(baseResponse.getMessage());
            Bundle bundle = new Bundle();
            // This new Batch holds only the parsed payees, and its other fields keep their
            // defaults. Callers read it from the bundle under the BATCH extra.
            Batch resultBatch = new Batch();
            resultBatch.payees = PaymentJsonParser.parseBatchPayees(responseJson.getJSONArray("payees"));
            bundle.putSerializable("com.dortevik.intent.extra.BATCH", resultBatch);
            // Replaces any bundle the response already had.
            baseResponse.bundle = bundle;
        }
        return baseResponse;
    }
}
