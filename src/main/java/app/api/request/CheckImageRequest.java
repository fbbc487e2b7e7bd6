package app.api.request;

import android.util.Base64;

import app.banking.net.call.ServiceCall;
import app.banking.service.ServiceContext;
import app.request.AlertListRequest;
import app.banking.service.api.ApiRequest;
import app.service.request.config.RequestConfig;
import app.banking.service.http.ServiceClient;
import api.response.BaseResponse;
import app.banking.util.store.DataSlot;
import app.banking.util.store.MemoryDataSlot;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches front and back images for check_image and stores them in the given slots.
 */
public class CheckImageRequest extends ServiceCall<BaseResponse> {
    public final DataSlot<byte[]> frontImage;
    public final DataSlot<byte[]> backImage;
    public final String checkImage;

    public CheckImageRequest(DataSlot<byte[]> frontImage,
                             DataSlot<byte[]> backImage, String checkImage) {
        super(7608);
        this.category = 104;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.checkImage = checkImage;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        try {
            ApiRequest request = new AlertListRequest(config);
            Map<String, String> params = ServiceContext.newParams();
            params.put("olddid", ServiceContext.client.getOldDeviceId());
            params.put("osversion", ServiceContext.client.getOsVersion());
            params.put("session", ServiceContext.client.session.token);
            params.putAll(request.config.getParams());
            params.put("check_image", checkImage);
            BaseResponse response = new BaseResponse(ServiceClient.call("checkimage", params), false);
            if (response.wasSuccess()) {
                // Both slots must be MemoryDataSlot instances, or the casts throw
                // ClassCastException.
                MemoryDataSlot front = (MemoryDataSlot) frontImage;
                // If either slot has been removed, nothing is stored, not even the other image.
                if (!front.isRemoved()) {
                    MemoryDataSlot back = (MemoryDataSlot) backImage;
                    if (!back.isRemoved()) {
                        JSONObject data = new JSONObject(response.getMessage());
                        try {
                            // F and B are each optional. A missing key leaves that slot untouched.
                            // Flag 0 is Base64.DEFAULT.
                            if (data.has("F")) {
                                byte[] frontBytes = Base64.decode(data.getString("F"), 0);
                                front.put(frontBytes);
                            }
                            if (data.has("B")) {
                                byte[] backBytes = Base64.decode(data.getString("B"), 0);
                                back.put(backBytes);
                            }
                        } catch (DataSlot.StoreException e) {
                            // A failed store skips the remaining image
                        }
                    }
                }
            }
            // Returned as is even when storing an image failed.
            return response;
        } catch (JSONException e) {
            // Rethrown unchecked because perform does not declare JSONException.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
