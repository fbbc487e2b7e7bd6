/*
 * Loads the store list from the storesnogps endpoint and, on success, parses the reply into a
 * Catalog placed in the response bundle. The reply message is a JSON array of groups; each group
 * becomes a Section and each of its stores an Offer, with phones as Choice entries and store
 * features as OfferCategory objects holding OfferItem pairs. Store data sits in Offer fields whose
 * names differ from their content, so the field mapping below is what readers of the catalog
 * depend on. JSON errors during parsing escape perform through Lombok's SneakyThrows.
 */
package app.api.request;

import android.os.Bundle;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.payments.model.offer.Catalog;
import app.payments.model.offer.Choice;
import app.payments.model.offer.Offer;
import app.payments.model.offer.OfferCategory;
import app.payments.model.offer.OfferItem;
import app.payments.model.offer.Section;
import app.net.api.ApiClient;
import app.request.IdentityRequest;
import app.service.request.config.RequestConfig;
import app.res.Analytics;

import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/** Handles the server call to get store list with location info */
public class StoreLocator extends SamiCall<BaseResponse> {

  public StoreLocator() {
    super(2);
    timeout = 104;
  }

  @SneakyThrows
  @Override
  public BaseResponse perform(RequestConfig config) {

    // Create request
    IdentityRequest request = new IdentityRequest(config);

    // Pass request to the server
    BaseResponse sami = new BaseResponse(ApiClient.sendJsonRequest("storesnogps", AppGlobals.buildRequestParams(request)), false);
    // A failed response is returned as received, without a bundle; on success the message itself
    // must be a JSON array, or the parse throws.
    if(sami.isSuccess()) {

        final Bundle bundle = new Bundle();
        Catalog catalog = new Catalog();

        // Extract the json array from the message.
        JSONArray jsonGroups = new JSONArray(sami.getMessage());
        ArrayList<Section> sections = new ArrayList<>();
        for(int i = 0; i < jsonGroups.length(); i++) {
          final JSONObject jsonObject = jsonGroups.getJSONObject(i);
          // Each array element wraps its data under a key whose value is read as text and parsed
          // again; the same pattern repeats for store, phone, storefeature and storefeatureitem.
          JSONObject offerGroup = new JSONObject(jsonObject.getString("storegroup"));
          Section section = new Section();
          // The group label becomes the section name and its icon the description; a missing
          // locationimageenabled reads as false through optBoolean.
          section.name = Analytics.optStringOrNull(offerGroup, "label");
          section.description = Analytics.optStringOrNull(offerGroup, "icon");
          section.active = offerGroup.optBoolean("locationimageenabled");
          // getJSONArray throws when stores is missing, so every group must list its stores.
          final JSONArray jsonOffers = offerGroup.getJSONArray("stores");

          ArrayList<Offer> offers = new ArrayList<>();
          for(int index = 0; index < jsonOffers.length(); index++) {
            final JSONObject offerObj = jsonOffers.getJSONObject(index);
            JSONObject store = new JSONObject(offerObj.getString("store"));
            Offer offer = new Offer();
            // Store fields land in Offer fields by position rather than meaning: name in currency,
            // address1 in title, city in description, state in termsUrl, zip in startDate and the
            // image file name in imageUrl.
            offer.currency = Analytics.optStringOrNull(store, "name");
            offer.title = Analytics.optStringOrNull(store, "address1");
            Analytics.optStringOrNull(store, "address2");
            offer.description = Analytics.optStringOrNull(store, "city");
            Analytics.optStringOrNull(store, "distance");
            offer.imageUrl = Analytics.optStringOrNull(store, "image_filename");
            offer.termsUrl = Analytics.optStringOrNull(store, "state");
            offer.startDate = Analytics.optStringOrNull(store, "zip");
            // Missing coordinates become NaN through optDouble rather than failing.
            offer.minAmount = store.optDouble("latitude");
            offer.maxAmount = store.optDouble("longitude");
            // showmap is read with getBoolean, so a store without it makes the whole parse throw.
            offer.enabled = store.getBoolean("showmap");
            // Parse phone numbers.
            if(store.has("phones")) {
              JSONArray jPhones = store.getJSONArray("phones");
              ArrayList<Choice> phones = new ArrayList<>();
              for(int phoneIndex = 0; phoneIndex < jPhones.length(); phoneIndex++) {
                final JSONObject phoneObject = jPhones.getJSONObject(phoneIndex);
                JSONObject phone = new JSONObject(phoneObject.getString("phone"));
                Choice choice = new Choice();
                // Each phone's name goes to code and its number to label.
                choice.code = Analytics.optStringOrNull(phone, "name");
                choice.label = Analytics.optStringOrNull(phone, "number");
                phones.add(choice);
              }
              // choices always ends up as an array, empty when the store has no phones key or an
              // empty phone list.
              if(phones.size() > 0) {
                offer.choices = phones.toArray(new Choice[phones.size()]);
              } else {
                offer.choices = new Choice[0];
              }
            } else {
              offer.choices = new Choice[0];
            }

            // Parse Store features.
            if(store.has("storefeatures")) {
                JSONArray jStoresFeatures = store.getJSONArray("storefeatures");
                ArrayList<OfferCategory> storesFeatures = new ArrayList<>();
                for(int storesIndex = 0; storesIndex < jStoresFeatures.length(); storesIndex++) {
                    final JSONObject featuresObject = jStoresFeatures.getJSONObject(storesIndex);
                    JSONObject features = new JSONObject(featuresObject.getString("storefeature"));
                    OfferCategory offerCategory = new OfferCategory();
                    offerCategory.name = Analytics.optStringOrNull(features, "name");

                    // Store features items.
                    if(features.has("storefeatureitems")) {
                        // Each feature's items become key and value pairs from name and value; a
                        // feature without items gets an empty list.
                        JSONArray jStoreFeatureItems = features.getJSONArray("storefeatureitems");
                        ArrayList<OfferItem> storeFeatureItems = new ArrayList<>();
                        for(int storesItemsIndex = 0; storesItemsIndex < jStoreFeatureItems.length(); storesItemsIndex++) {
                            final JSONObject itemsObject = jStoreFeatureItems.getJSONObject(storesItemsIndex);
                            JSONObject items = new JSONObject(itemsObject.getString("storefeatureitem"));
                            OfferItem offerItem = new OfferItem();
                            offerItem.key = Analytics.optStringOrNull(items, "name");
                            offerItem.value = Analytics.optStringOrNull(items, "value");
                            storeFeatureItems.add(offerItem);
                        }
                        offerCategory.items = storeFeatureItems;
                    } else {
                        offerCategory.items =  new ArrayList<OfferItem>();
                    }
                    storesFeatures.add(offerCategory);
                }
                // categories is likewise always an array, never null.
                if(storesFeatures.size() > 0) {
                    offer.categories = storesFeatures.toArray(new OfferCategory[storesFeatures.size()]);
                } else {
                    offer.categories = new OfferCategory[0];
                }
            } else {
                offer.categories = new OfferCategory[0];
            }

            // Set location address
            final String city = offer.description;
            final String state = offer.termsUrl;
            final String zip = offer.startDate;

            // Joins the non-empty parts into one location line: Springfield, IL and 62701 give
            // Springfield, IL 62701; Springfield and 62701 give Springfield, 62701; IL and 62701
            // give IL 62701; with all three empty endDate is null.
            StringBuilder builder = new StringBuilder();
            if(city != null && city.length() > 0) {
              builder.append(city);
            }
            if((city != null && city.length() > 0) && ((state != null && state.length() > 0) || (zip != null && zip.length() > 0))) {
              builder.append(", ");
            }
            if(state != null && state.length() > 0) {
              builder.append(state);
            }
            if((state != null && state.length() > 0) && (zip != null && zip.length() > 0)) {
              builder.append(" ");
            }
            if(zip != null && zip.length() > 0) {
              builder.append(zip);
            }
            offer.endDate = (builder.length() > 0 ? builder.toString() : null);

            // Pull out the phone number
            if(offer.choices != null) {
              // identifier takes the number label of the first phone; a store with no phones gets
              // no identifier here.
              if(offer.choices.length > 0) {
                offer.identifier = offer.choices[0].label;
              }
            } else {
              offer.identifier = "";
            }

            offers.add(offer);
          }
          section.offers = offers.toArray(new Offer[offers.size()]);
          sections.add(section);
        }
        catalog.sections = sections;

        // Add to bundle
        bundle.putSerializable("com.dortevik.intent.extra.STORES_GROUPS", catalog);
        // The catalog travels in the bundle under the STORES_GROUPS extra key.
        sami.bundle = bundle;
    }

    return sami;
  }
}
