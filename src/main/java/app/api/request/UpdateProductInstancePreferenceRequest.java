/*
 * Saves one preference, made of a key, a value type and a value, through
 * updateproductinstancepreference. On success, the same three values are also written into the
 * bundle from response.getBundle(), under the KEY, VALUE_TYPE and VALUE extras. The response
 * therefore carries what was saved.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.DevicePreferenceRequest;
import app.service.request.config.RequestConfig;

public class UpdateProductInstancePreferenceRequest extends SamiCall<BaseResponse> {

    /**
     * The fields are not final, but perform copies them to locals once, so the server and the
     * bundle receive the same values.
     */
    public String key;
    public String valueType;
    public String value;

    public UpdateProductInstancePreferenceRequest(String key, String valueType, String value) {
        super(1);
        this.key = key;
        this.valueType = valueType;
        this.value = value;
        this.timeout = 105;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new DevicePreferenceRequest(config);
        String key = this.key;
        String valueType = this.valueType;
        String value = this.value;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("key", key);
        params.put("valuetype", valueType);
        params.put("value", value);
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("updateproductinstancepreference", params), true);
        if (response.isSuccess()) {
            // getBundle must return a non-null bundle here, since putString is called on it
            // directly.
            Bundle bundle = response.getBundle();
            bundle.putString("com.dortevik.intent.extra.VALUE", value);
            bundle.putString("com.dortevik.intent.extra.VALUE_TYPE", valueType);
            bundle.putString("com.dortevik.intent.extra.KEY", key);
        }
        return response;
    }
}
