/*
 * Orders checks for one account by sending its number to orderchecks, along with the device and
 * session params and the LimitRequest config params.
 */
package app.api.request;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.LimitRequest;
import app.service.request.config.RequestConfig;

public class OrderChecksRequest extends SamiCall<BaseResponse> {

    /**
     * Sent as given under the accountnumber key.
     */
    public final String accountNumber;

    public OrderChecksRequest(String accountNumber) {
        super(2);
        timeout = 102;
        this.accountNumber = accountNumber;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new LimitRequest(config);
        String accountNumber = this.accountNumber;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // Set after putAll, so this value wins over any accountnumber key from the config.
        params.put("accountnumber", accountNumber);
        return new BaseResponse(ApiClient.sendJsonRequest("orderchecks", params), true);
    }
}
