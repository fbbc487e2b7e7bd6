/*
 * Downloads a payment picture by id from the "picturepaymentimage" endpoint, decodes its base64
 * "picture" field and saves the bytes through Analytics.saveImage. The saved file name is returned
 * as the value of a ValueResponse and is also put in the response bundle. When the request fails,
 * nothing is saved and the returned name is the empty string.
 */
package app.api.request;

import android.util.Base64;

import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import api.response.BaseResponse;
import api.response.ValueResponse;
import app.request.BaseRequest;
import app.request.PayeeRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import app.res.Analytics;

public class PaymentImageTask extends SamiCall {
    /**
     * Sent unchanged as the "picture_id" parameter.
     */
    public final String pictureId;

    public PaymentImageTask(String pictureId) {
        super(8);
        this.pictureId = pictureId;
        this.timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig reqConf) {
        BaseRequest request = new PayeeRequest(reqConf);
        String picId = this.pictureId;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("picture_id", picId);
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("picturepaymentimage", params), false);
        String fileName = "";
        if (response.isSuccess()) {
            JSONObject json = new JSONObject(response.getMessage());
            String str = json.getString("picture");
            // The decoded bytes are saved as they are.
            byte[] imageData = Base64.decode(str, Base64.DEFAULT);
            fileName = Analytics.saveImage(imageData);
            // getBundle is written to rather than replaced, so other extras on the response are
            // kept.
            response.getBundle().putString("com.dortevik.intent.extra.IMAGE_FILE_NAME", fileName);
        }
        return new ValueResponse<>(response, fileName);
    }
}
