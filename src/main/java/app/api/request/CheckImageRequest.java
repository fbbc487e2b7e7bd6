/*
 * Sends a check_image value to the checkimage endpoint and, on success, writes the returned front
 * and back images into the two ParcelableKey slots given at construction. The device, session and
 * config parameters are assembled first, as in the other requests. Images are Base64-decoded and
 * stored only while neither slot has been removed; otherwise the response comes back untouched. A
 * JSONException from the body is rethrown unchecked.
 */
package app.api.request;

import android.util.Base64;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.request.AlertListRequest;
import app.request.BaseRequest;
import app.service.request.config.RequestConfig;
import app.net.api.ApiClient;
import api.response.BaseResponse;
import app.value.ParcelableKey;
import app.value.ObjectKey;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckImageRequest extends SamiCall<BaseResponse> {
    public final ParcelableKey<byte[]> frontImage;
    public final ParcelableKey<byte[]> backImage;
    /**
     * Sent verbatim as the check_image parameter.
     */
    public final String checkImage;

    public CheckImageRequest(ParcelableKey<byte[]> frontImage,
                             ParcelableKey<byte[]> backImage, String checkImage) {
        super(7608);
        this.timeout = 104;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.checkImage = checkImage;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        try {
            BaseRequest request = new AlertListRequest(config);
            Map<String, String> params = AppGlobals.buildCommonParams();
            params.put("olddid", AppGlobals.config.getAndroidId());
            params.put("osversion", AppGlobals.config.getOsVersion());
            params.put("session", AppGlobals.config.session.text);
            params.putAll(request.config.getParams());
            params.put("check_image", checkImage);
            BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("checkimage", params), false);
            // A failed response skips all image handling and is returned as is.
            if (response.isSuccess()) {
                // Both slots must be ObjectKey instances, or the casts throw
                // ClassCastException.
                ObjectKey front = (ObjectKey) frontImage;
                if (!front.isRemoved()) {
                    ObjectKey back = (ObjectKey) backImage;
                    // Both slots must still be live before the body is parsed, so removing either
                    // one suppresses both writes.
                    if (!back.isRemoved()) {
                        // Parsing happens only here. A body that is not a JSON object throws
                        // JSONException, which the outer catch rethrows.
                        JSONObject data = new JSONObject(response.getMessage());
                        try {
                            // F and B are each optional. A missing key leaves that slot untouched.
                            if (data.has("F")) {
                                byte[] frontBytes = Base64.decode(data.getString("F"), Base64.DEFAULT);
                                // The front image is stored before the back one, so an overflow on
                                // the front leaves the back slot unwritten.
                                front.put(frontBytes);
                            }
                            if (data.has("B")) {
                                byte[] backBytes = Base64.decode(data.getString("B"), Base64.DEFAULT);
                                back.put(backBytes);
                            }
                        } catch (ParcelableKey.IdOverflowException e) {
                            // A failed store skips the remaining image
                        }
                    }
                }
            }
            // The response is returned whether or not any image was stored.
            return response;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
