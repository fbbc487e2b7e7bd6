/*
 * Fetches a route JSON document and, on success, copies its URL prefixes, organisation name and
 * version string into an ImageBundle. The bundle is returned as the ValueResponse value and also
 * stored in the response bundle under ROUTE_INFO. Unlike the other tasks it sends no session,
 * device or common parameters, only an empty map.
 */
package app.api.request;

import android.net.Uri;

import java.io.Serializable;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import api.response.BaseResponse;
import api.response.ValueResponse;
import app.net.api.ApiClient;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import app.payments.model.prompt.ImageBundle;

/**
 * Downloads a JSON file containing route information for the client.
 */
public class FetchRouteInfoTask extends SamiCall<BaseResponse> {

    // *********************************************************************************************
    // CTOR
    // *********************************************************************************************

    public FetchRouteInfoTask() {
        super(1008);
    }

    // *********************************************************************************************
    // API REQUEST
    // *********************************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse perform(RequestConfig requestConfig) throws JSONException {

        // Left null when the fetch fails, so ROUTE_INFO is then stored as null.
        ImageBundle image =  null;
        // The route URL can be set with the system property dortevik.route.url.
        Uri uri = Uri.parse(System.getProperty("dortevik.route.url", "https://fi.example/route/client-80/android.json"));
        final BaseResponse httpResponse = new BaseResponse(
                ApiClient.fetchUri(uri, Collections.emptyMap()), false);

        if (httpResponse.isSuccess()) {
            // Each getString throws JSONException if its key is absent, so a reply missing any of
            // the seven keys fails the whole task instead of yielding a partly filled bundle.
            final JSONObject json = new JSONObject(httpResponse.getMessage());
            image = new ImageBundle();
            image.front = Uri.parse(json.getString("content_prefix"));
            image.back = Uri.parse(json.getString("feature_prefix"));
            image.signature = Uri.parse(json.getString("image_prefix"));
            // image_prefix feeds both signature and selfie.
            image.selfie = Uri.parse(json.getString("image_prefix"));
            image.thumbnail = Uri.parse(json.getString("sami_prefix"));
            image.document = Uri.parse(json.getString("webview_prefix"));
            image.label = json.getString("org");
            image.mimeType = json.getString("sami_version");
        }

        final ValueResponse<ImageBundle> response = new ValueResponse<>(httpResponse, image);
        // Reading ROUTE_INFO back from the bundle gives the same ImageBundle as response.value, or
        // null.
        response.getBundle().putSerializable("com.dortevik.intent.extra.ROUTE_INFO", (Serializable) response.value);
        return response;
    }
}
