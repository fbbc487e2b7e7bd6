/*
 * Deletes a payee template by id through "ppdeletepayee" and, on success, marks the listener's
 * menu data stale. The bill payment delete sets the same flag.
 */
package app.api.request;

import com.dortevik.App;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.PayeeRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

import java.util.Map;

public class DeletePayeeRequest extends SamiCall<BaseResponse> {

    public final String templateId;

    public DeletePayeeRequest(String templateId) {
        // timeout is assigned after super(11) returns, so it replaces any value the superclass
        // constructor set.
        super(11);
        this.templateId = templateId;
        timeout = 102;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new PayeeRequest(config);
        Map<String, String> map = AppGlobals.buildCommonParams();
        map.put("olddid", AppGlobals.config.getDeviceId());
        map.put("osversion", AppGlobals.config.getOsVersion());
        map.put("session", AppGlobals.config.session.text);
        map.putAll(request.config.getParams());
        map.put("template_id", templateId);
        BaseResponse response = new BaseResponse(ApiClient.execute("ppdeletepayee", map), true);
        if (response.isSuccess()) {
            App.instance.getListener().menu.stale = true;
        }
        return response;
    }
}
