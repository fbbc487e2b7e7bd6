/*
 * Turns one debit card control on or off. perform maps the LimitType to an endpoint suffix and a
 * flag name, then sends the card number and the flag to the toggledebitcard endpoint with that
 * suffix. It tags the response bundle with the option, so callers can tell which control any
 * response answers.
 */
package app.api.request;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.LegacyLimitRequest;
import app.request.LegacyLimitRequest.LimitType;
import app.service.request.config.RequestConfig;
import errors.EnumCaseError;

public final class ToggleDebitCardTask extends SamiCall<BaseResponse> {

    public final String cardNumber;

    public final LimitType option;

    public final boolean enabled;

    public ToggleDebitCardTask(String cardNumber, LimitType option, boolean enabled) {
        super(5);
        this.timeout = 104;
        this.cardNumber = cardNumber;
        this.option = option;
        this.enabled = enabled;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        String endpoint;
        String param;
        BaseRequest legacyLimitRequest = new LegacyLimitRequest(config);
        String card = cardNumber;
        LimitType limitType = option;
        boolean allow = enabled;
        // Each limit type has its own endpoint suffix and flag parameter
        int ordinal = limitType.ordinal();
        // The choice rests on the constant's ordinal, so reordering LimitType changes which
        // endpoint each option reaches. Ordinal 0 maps to atmlimit, 1 to foreigntransactions and 2
        // to purchasinglimit. Any further constant throws EnumCaseError before a request is sent.
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    endpoint = "purchasinglimit";
                    param = "increaseLimit";
                } else {
                    throw new EnumCaseError(limitType);
                }
            } else {
                endpoint = "foreigntransactions";
                param = "allowForeign";
            }
        } else {
            endpoint = "atmlimit";
            param = "increaseLimit";
        }
        // Config parameters follow the common ones and override shared keys. cardnumber and the
        // flag are put last.
        Map buildRequestParams = AppGlobals.buildCommonParams();
        buildRequestParams.put("olddid", AppGlobals.config.getDeviceId());
        buildRequestParams.put("osversion", AppGlobals.config.getOsVersion());
        buildRequestParams.put("session", AppGlobals.config.session.text);
        buildRequestParams.putAll(legacyLimitRequest.config.getParams());
        buildRequestParams.put("cardnumber", card);
        // The flag goes as text. For example, ordinal 1 with enabled false sends
        // allowForeign=false to toggledebitcardforeigntransactions.
        buildRequestParams.put(param, Boolean.toString(allow));
        BaseResponse baseResponse = new BaseResponse(ApiClient.sendJsonRequest("toggledebitcard" + endpoint, buildRequestParams), true);
        // Set whether or not the request succeeded.
        baseResponse.getBundle().putSerializable("TOGGLED_OPTION_NAME", this.option);
        return baseResponse;
    }
}
