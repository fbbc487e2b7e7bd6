/*
 * Fetches the organization's contact media list and returns it to the caller in the response
 * bundle. perform posts the request params to contactmedias. On success it reads the message as a
 * JSON array in which each element holds a nested JSON string under organizationcontactmedia. Each
 * entry is copied into a ContactMedia, and the entries are collected into a LocationList and
 * stored under the ORGANIZATION_CONTACT_MEDIAS extra.
 */
package app.api.request;

import android.os.Bundle;

import java.util.ArrayList;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.payments.model.offer.ContactMedia;
import app.payments.model.offer.LocationList;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.IdentityRequest;
import app.service.request.config.RequestConfig;
import app.res.Analytics;
import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetContactMedias extends SamiCall<BaseResponse> {

    public GetContactMedias() {
        super(1);
        this.timeout = 104;
    }

    /**
     * SneakyThrows lets JSONException from the parsing below escape without a throws clause.
     */
    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig config) {
        IdentityRequest request = new IdentityRequest(config);

        BaseResponse baseResponse = new BaseResponse(ApiClient.sendJsonRequest("contactmedias", AppGlobals.buildRequestParams(request)), false);

        if (baseResponse.isSuccess()) {
            Bundle bundle = new Bundle();
            LocationList locationList = new LocationList();

            JSONArray jsonArray = new JSONArray(baseResponse.getMessage());
            ArrayList<ContactMedia> organizationContactMedias = new ArrayList<ContactMedia>();
            // An empty array still produces a bundle, holding an empty list.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject orgJsonObject = jsonArray.getJSONObject(i);
                // The nested object arrives as a string, so it is parsed a second time; getString
                // throws if the key is missing.
                JSONObject organizationContactMedia = new JSONObject(orgJsonObject.getString("organizationcontactmedia"));
                // ContactMedia's address fields carry the contact media values; readers of the bundle
                // must use the same field mapping.
                ContactMedia organizationContact = new ContactMedia();
                organizationContact.line1 = Analytics.optStringOrNull(organizationContactMedia, "mycontactmediatype");
                organizationContact.line2 = Analytics.optStringOrNull(organizationContactMedia, "name_contactmediatype");
                organizationContact.city = Analytics.optStringOrNull(organizationContactMedia, "contactmedia_data");
                organizationContact.state = Analytics.optStringOrNull(organizationContactMedia, "text2display");
                organizationContact.postalCode = Analytics.optStringOrNull(organizationContactMedia, "optional_text");
                organizationContactMedias.add(organizationContact);
            }

            locationList.locations = organizationContactMedias;
            bundle.putSerializable("com.dortevik.intent.extra.ORGANIZATION_CONTACT_MEDIAS", locationList);

            // A failed call returns the response with no bundle set.
            baseResponse.bundle = bundle;
        }

        return baseResponse;
    }
}
