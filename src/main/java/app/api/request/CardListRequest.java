/*
 * Fetches every card from the "cards" endpoint. The message is read as a JSON array, and each
 * element is converted through JsonObjectReader and CardInfoConverter. The cards come back in a
 * ListResponse as an unmodifiable list, or an empty list on failure.
 */
package app.api.request;

import app.core.AppGlobals;
import app.cards.controls2.CardInfo.CardInfoConverter;
import api.response.BaseResponse;
import api.response.ListResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.KeyRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import app.value.convert.JsonListConverter.JsonElementReader.JsonObjectReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;

/**
 * Loads the full list of cards to the client.
 *
 */
public final class CardListRequest extends SamiCall {

    public CardListRequest() {
        super(1);
        this.timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(final RequestConfig config) {
        final BaseRequest request = new KeyRequest(config);
        final Map<String,String> data = AppGlobals.buildCommonParams();
        data.put("olddid", AppGlobals.config.getAndroidId());
        data.put("osversion", AppGlobals.config.getOsVersion());
        data.put("session", AppGlobals.config.session.text);
        data.putAll(request.config.getParams());
        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("cards", data), false);

        final List cards;
        if (response.isSuccess()) {
            final JsonObjectReader reader = JsonObjectReader.getInstance();
            final CardInfoConverter converter = new CardInfoConverter();
            // The message must be a top-level JSON array, not an object, or JSONException escapes
            // through SneakyThrows.
            final JSONArray array = new JSONArray(response.getMessage());
            final int length = array.length();
            // The list is presized to the array length because every element yields exactly one
            // card.
            final List list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                // An element the reader or converter cannot handle throws, so no partial list is
                // ever returned.
                list.add(converter.convert(reader.read(array, i)));
            }
            // Wrapped as unmodifiable so holders of the response cannot change the card list.
            cards = Collections.unmodifiableList(list);
        } else {
            // A failed call yields an immutable empty list rather than null.
            cards = Collections.emptyList();
        }

        return new ListResponse<>(response, cards);
    }
}
