/*
 * Sends a new value for one control of one card to "card_update" as card_id, control_id and value
 * strings. The runtime type of value picks the encoding: a BigDecimal is sent as its truncated
 * int, and anything else is cast to Boolean and sent as "true" or "false".
 */
package app.api.request;

import java.math.BigDecimal;
import java.util.Map;

import app.core.AppGlobals;
import e.g.f.l.ids.Identifier;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.KeyRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

/**
 * CardUpdateRequest updates the value of a control of a particular card.
 *
 */
public final class CardUpdateRequest extends SamiCall<BaseResponse> {
    public final Identifier cardId;
    public final Identifier controlId;
    /**
     * Only a BigDecimal or a Boolean is accepted by perform. Any other type fails there.
     */
    public final Object value;

    public CardUpdateRequest(final Identifier cardId, final Identifier controlId, final Object value) {
        super(2);
        this.timeout = 104;
        this.cardId = cardId;
        this.controlId = controlId;
        this.value = value;
    }

    @Override
    public BaseResponse perform(final RequestConfig config) {
        // Numeric values are sent as integers, all others as booleans
        if (value instanceof BigDecimal) {
            final BaseRequest request = new KeyRequest(config);
            final Identifier cardId = this.cardId;
            final Identifier controlId = this.controlId;
            // intValue drops the fraction, so 12.75 is sent as "12". A value outside the int range
            // keeps only its low-order 32 bits.
            final int value = ((BigDecimal) this.value).intValue();
            final Map<String,String> data = AppGlobals.buildCommonParams();
            data.put("olddid", AppGlobals.config.getAndroidId());
            data.put("osversion", AppGlobals.config.getOsVersion());
            data.put("session", AppGlobals.config.session.text);
            data.putAll(request.config.getParams());
            data.put("card_id", cardId.value);
            data.put("control_id", controlId.value);
            data.put("value", String.valueOf(value));
            final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("card_update", data), true);
            return response;
        } else {
            final BaseRequest request = new KeyRequest(config);
            final Identifier cardId = this.cardId;
            final Identifier controlId = this.controlId;
            // A value that is neither BigDecimal nor Boolean throws ClassCastException, and null
            // throws NullPointerException on unboxing.
            final boolean value = (Boolean) this.value;
            final Map<String,String> data = AppGlobals.buildCommonParams();
            data.put("olddid", AppGlobals.config.getAndroidId());
            data.put("osversion", AppGlobals.config.getOsVersion());
            data.put("session", AppGlobals.config.session.text);
            data.putAll(request.config.getParams());
            data.put("card_id", cardId.value);
            data.put("control_id", controlId.value);
            // String.valueOf on a boolean gives "true" or "false".
            data.put("value", String.valueOf(value));
            final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("card_update", data), true);
            return response;

        }
    }
}
