/*
 * Sets the spending limit of one category on a debit card through "setdebitcardcategorylimit" and
 * returns the raw response without parsing it. Card number, category and amount are fixed at
 * construction.
 */
package app.api.request;

import java.math.BigDecimal;
import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.LegacyLimitRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

public final class SetDebitCardCategoryLimitRequest extends SamiCall<BaseResponse> {

    /**
     * The card number
     */
    public final String cardNumber;

    /**
     * The category to update
     */
    public final String category;

    /**
     * The amount to set this category
     */
    public final BigDecimal amount;

    public SetDebitCardCategoryLimitRequest(String cardNumber, String category,
            BigDecimal amount) {
        super(4);
        timeout = 102;
        this.cardNumber = cardNumber;
        this.category = category;
        this.amount = amount;
    }

    @Override
    public BaseResponse perform(RequestConfig sessionConfiguration) {
        BaseRequest request = new LegacyLimitRequest(sessionConfiguration);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // These three go in after the config params, so they override config entries with the same
        // key.
        params.put("cardnumber", cardNumber);
        params.put("category", category);
        // BigDecimal.toString keeps the scale, so an amount built from "25.50" is sent as "25.50".
        // A null amount throws NullPointerException before sending.
        params.put("amount", amount.toString());
        return new BaseResponse(ApiClient.send("setdebitcardcategorylimit", params), true);
    }
}
