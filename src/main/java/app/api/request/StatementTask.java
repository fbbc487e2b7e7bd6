/*
 * Fetches one statement for an account. perform sends statement_id and accountnumber as the
 * statements request, and on success parses the reply's statement object into an Attachment and
 * stores it in the caller's holder. The result travels through the holder rather than the response
 * bundle, so the caller keeps the holder and reads it after the call. The response itself is
 * returned unchanged either way.
 */
package app.api.request;

import java.util.Map;

import org.json.JSONObject;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.payments.parser.PaymentJsonParser;
import api.response.BaseResponse;
import app.payments.model.message.Attachment;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.HistoryRequest;
import app.service.request.config.RequestConfig;
import app.value.ParcelableKey;
import app.value.ObjectKey;
import lombok.SneakyThrows;

public class StatementTask extends SamiCall<BaseResponse> {
    /**
     * Output slot owned by the caller; this task writes it but never reads it.
     */
    public final ParcelableKey<Attachment> statementHolder;
    public final String statementId;
    public final String accountNumber;

    public StatementTask(ParcelableKey<Attachment> statementHolder, String statementId, String accountNumber) {
        super(3);
        this.accountNumber = accountNumber;
        this.statementHolder = statementHolder;
        this.statementId = statementId;
        this.timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig config) {
        BaseRequest historyRequest = new HistoryRequest(config);
        ParcelableKey<Attachment> holder = statementHolder;
        String id = statementId;
        String account = accountNumber;
        Map<String, String> buildRequestParams = AppGlobals.buildCommonParams();
        buildRequestParams.put("olddid", AppGlobals.config.getDeviceId());
        buildRequestParams.put("osversion", AppGlobals.config.getOsVersion());
        buildRequestParams.put("session", AppGlobals.config.session.text);
        buildRequestParams.putAll(historyRequest.config.getParams());
        buildRequestParams.put("statement_id", id);
        buildRequestParams.put("accountnumber", account);
        BaseResponse baseResponse = new BaseResponse(ApiClient.sendJsonRequest("statements", buildRequestParams), false);
        // Nothing is stored on failure, so an empty holder can mean either a failed call or a
        // removed holder.
        if (baseResponse.isSuccess()) {
            // The cast assumes the holder is an ObjectKey; any other ParcelableKey throws
            // ClassCastException.
            ObjectKey<Attachment> objectKey = (ObjectKey<Attachment>) holder;
            // Only fill the holder while it is still in use
            if (!objectKey.isRemoved()) {
                // A reply without a statement object throws JSONException, which SneakyThrows
                // passes on. An IdOverflowException from put is swallowed, so the statement is
                // dropped while the successful response is still returned.
                try {
                    objectKey.put(PaymentJsonParser.parseStatement(new JSONObject(baseResponse.getMessage()).getJSONObject("statement")));
                } catch (ParcelableKey.IdOverflowException ignored) {}
            }
        }
        return baseResponse;
    }
}
