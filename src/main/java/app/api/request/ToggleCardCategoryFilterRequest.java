/*
 * Turns a spending-category filter on or off for one debit card through the
 * toggledebitcardcategoryfilter endpoint. The card number, category name and flag join the common
 * device and session parameters taken from a LegacyLimitRequest config. The response is returned
 * with no body parsing and no bundle.
 */
package app.api.request;

import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.LegacyLimitRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

/**
 * Toggle debit card category filter
 * 102 timeout
 */
public final class ToggleCardCategoryFilterRequest extends SamiCall<BaseResponse>
{
    public final String cardNumber;
    public final String category;
    public final boolean enabled;


    /**
     * Create request
     * @param cardNumber the debit card number
     * @param category the category name
     * @param enabled whether category filter is enabled
     */
    public ToggleCardCategoryFilterRequest(final String cardNumber, final String category,
                                           final boolean enabled)
    {
        super(3);
        timeout = 102;
        this.cardNumber = cardNumber;
        this.category = category;
        this.enabled = enabled;
    }


    @Override
    public BaseResponse perform(RequestConfig config)
    {
        final BaseRequest request = new LegacyLimitRequest(config);
        // Fields are copied into locals and sent exactly as given; no check is made on the card
        // number or category before they reach the map.
        final String cardnumber = cardNumber;
        final String category = this.category;
        final boolean enabled = this.enabled;

        // create params
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll( request.config.getParams());

        // Set after putAll, so these three values override any same-named keys from the request
        // config.
        params.put("cardnumber", cardnumber);
        params.put("category", category);
        // The flag goes as the text true or false, e.g. enabled=false sends is_enabled=false.
        params.put("is_enabled", Boolean.toString(enabled));

        // execute call
        return new BaseResponse(ApiClient.sendJsonRequest("toggledebitcardcategoryfilter", params),
                true);
    }


}
