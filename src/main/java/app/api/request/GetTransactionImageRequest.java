/*
 * Fetches the image for one transaction from "gettransactionimage" and returns it wrapped with the
 * response. On success the response message is parsed as JSON, and its "image" field, itself a
 * JSON string, is parsed again into an ImageItem. That item is put in the response bundle under
 * the extra key and is also returned as the value; on failure the value is null. Any exception,
 * checked or not, is rethrown unchanged through sneakyThrow.
 */
package app.api.request;

import android.os.Bundle;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.AlertListRequest;
import app.request.BaseRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;
import api.response.ValueResponse;
import account.statement.ImageItem;

import java.util.Map;

import org.json.JSONObject;

/**
 * Logic that will request a transaction image
 */
public class GetTransactionImageRequest extends SamiCall {

    public final String transactionId;

    /**
     * Constructor that extends the {@link SamiCall} object.
     * transactionId required.
     * @param transactionId to be sent to server
     */
    public GetTransactionImageRequest(String transactionId) {
        super(7605);
        timeout = 104;
        this.transactionId = transactionId;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        try {
            BaseRequest request = new AlertListRequest(config);
            Map<String, String> map = AppGlobals.buildCommonParams();
            map.put("olddid", AppGlobals.config.getDeviceId());
            map.put("osversion", AppGlobals.config.getOsVersion());
            map.put("session", AppGlobals.config.session.text);
            map.putAll(request.config.getParams());
            map.put("id", transactionId);
            BaseResponse response = new BaseResponse(ApiClient.execute("gettransactionimage", map), false);
            ImageItem imageItem;
            if (response.isSuccess()) {
                Bundle bundle = response.getBundle();
                JSONObject body = new JSONObject(response.getMessage());
                // getString throws JSONException if "image" is missing. That exception leaves
                // perform instead of producing a failed response.
                JSONObject image = new JSONObject(body.getString("image"));
                imageItem = new ImageItem(image);
                bundle.putSerializable("com.dortevik.intent.extra.IMAGE_FOR_TRANSACTION", imageItem);
            } else {
                imageItem = null;
            }
            return new ValueResponse<>(response, imageItem);
        } catch (Throwable thrown) {
            // sneakyThrow never returns. Writing throw in front of the call lets the method
            // compile without a return on this path.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
