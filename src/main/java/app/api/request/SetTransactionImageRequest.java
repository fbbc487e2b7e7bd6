/*
 * Attaches an image to a transaction by sending the image bytes as Base64 text to
 * "settransactionimage". On success it copies the reply message into the response bundle.
 */
package app.api.request;

import android.util.Base64;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.AlertListRequest;
import app.request.BaseRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

public class SetTransactionImageRequest extends SamiCall<BaseResponse> {

    public final String transactionId;
    public final byte[] imageData;
    public final String imageName;

    public SetTransactionImageRequest(String transactionId, String imageName, byte[] imageData) {
        super(7606);
        this.transactionId = transactionId;
        this.imageName = imageName;
        this.imageData = imageData;
    }

    @Override
    public BaseResponse perform(RequestConfig sessionConfiguration) {
        BaseRequest request = new AlertListRequest(sessionConfiguration);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // Put after the config params, so the transaction id and image fields override same-named
        // config entries.
        params.put("id", transactionId);
        params.put("image_name", imageName);
        // NO_WRAP leaves out line breaks, so the whole image travels as one Base64 line; for
        // example, 4 bytes encode to 8 characters ending in "==".
        params.put("image_data", Base64.encodeToString(imageData, Base64.NO_WRAP));
        BaseResponse response = new BaseResponse(ApiClient.send("settransactionimage", params), false);
        if (response.isSuccess()) {
            response.getBundle().putString("com.dortevik.intent.extra.MESSAGE_FROM_SAMI", response.getMessage());
        }
        return response;
    }

}
