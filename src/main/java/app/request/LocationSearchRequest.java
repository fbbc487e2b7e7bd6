package app.request;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.response.BaseResponse;
import api.response.ListResponse;
import app.core.AppGlobals;
import app.core.KeyedRegistry;
import e.g.f.l.ids.Identifier;
import app.json.parsers.ResponseParser;
import app.locator.Branch;
import app.locator.ContactGroup;
import app.locator.ContactOption;
import app.net.api.ApiClient;
import app.payments.error.PaymentException;
import app.payments.parser.PaymentJsonParser;
import app.res.Analytics;
import app.service.request.config.RequestConfig;
import d.y.AppUtils;
import lombok.SneakyThrows;

/**
 * Manages all network requests for retrieving locations.
 */
public class LocationSearchRequest extends BaseRequest {

    /**
     * Default constructor.
     */
    public LocationSearchRequest() {}

    /**
     * Creates the request with the given configuration.
     *
     * @param requestConfig Request configuration info for the parameters for the request.
     */
    public LocationSearchRequest( final RequestConfig requestConfig) {
        // The configuration is passed to BaseRequest, which builds the shared request parameters
        // for this request.
        super(requestConfig);
    }

    /**
     * Request for fetching the locations near the specified latitude and longitude.
     *
     * @param centerPoint The center point location to base the search at.
     * @param distance    The search distance sent to the server.
     * @param source      Location used to recalculate the distances, may be null.
     *
     * @return list of all branches found
     */
    @SneakyThrows
    public ListResponse<Branch> searchLocations( final LatLng centerPoint,
                                                 final double distance,
                                                 final LatLng source ) {

        // All three text filters are null, so this search always sends the distance parameter.
        return searchLocationsWithFilters(centerPoint, distance, source, null, null, null);
    }

    /**
     * locationSearch for branches with optional filters
     *
     * @param source Location used to recalculate the distances, may be null.
     * @param locationName name of the location to search for
     * @param zip zipcode to search for
     * @param city city to search for
     *
     * @return list of all branches
     */
    public ListResponse<Branch> searchLocationsWithFilters( final LatLng centerPoint,
                                                            final double distance,
                                                            final LatLng source,
                                                            final String locationName,
                                                            final String zip,
                                                            final String city ) throws IOException, JSONException, PaymentException {

        // Create the filters if necessary
        final Map<String, String> branchParams = new HashMap<>();

        // If any of the search values are non-null, do not use the distance
        if (locationName == null && zip == null && city == null) {

            // Default values if the parameter is not supplied
            branchParams.put("distance", Double.toString(distance));
        }


        // Each filter is tested only for null. An empty string still counts as supplied and
        // suppresses the distance parameter.
        if (locationName != null) {

            branchParams.put("location_name", locationName);
        }


        if (zip != null) {

            branchParams.put("zip", zip);
        }


        if (city != null) {

            branchParams.put("city", city);
        }

        // The filter map is merged into the request data after lat and lng are set.
        return fetchLocations(centerPoint, branchParams, source);
    }

    /**
     * Request for fetching the locations near the specified latitude and longitude.
     *
     * @param center       The center point location to base the search at.
     * @param searchParams Any extra filters that should be applied.
     * @param source       Location used to recalculate the distances, may be null.
     *
     * @return The request response.
     */
    @SneakyThrows
    public final ListResponse<Branch> fetchLocations( final LatLng center,
                                                      final Map<String, String> searchParams,
                                                      final LatLng source ) {

        BaseResponse response;
        // On success this is a mutable ArrayList. On failure it is an immutable empty list, so
        // callers must not add to it.
        List<Branch> branches;

        // Building the request data
        final Map<String, String> requestData = AppGlobals.buildRequestParams(this);

        // center must be non-null. Coordinates go out as Double.toString text; for example, 40.5
        // becomes "40.5".
        requestData.put("lat", Double.toString(center.latitude));
        requestData.put("lng", Double.toString(center.longitude));
        // searchParams must be non-null. putAll runs last, so an entry named lat, lng or any
        // default key replaces the value already set.
        requestData.putAll(searchParams);

        // Send the request
        // returns base response object that wraps the json
        response = new BaseResponse(ApiClient.sendJsonRequest("locations", requestData), false);

        // Check to see if the request returned success or not
        if(response.isSuccess()){

            // Parse the response message as a json array
            final JSONArray array = new JSONArray(response.getMessage());
            // Each array element becomes exactly one branch, so the list is presized to the
            // element count.
            final int total = array.length();
            branches =  new ArrayList<>(total);
            // Maps a type id to its branch type
            final KeyedRegistry<Branch.BranchType> branchTypes =
                    PaymentJsonParser.buildEnumLookup(Branch.BranchType.class);

            // Fill out the branch information
            for(int i = 0; i < total; i++){

                // Branches are returned in a json array from the request
                // so they have to be unpacked one by one
                final JSONObject json = array.getJSONObject(i);
                // Build out the branch
                final Branch branch = new Branch();
                // A missing or mistyped required key throws JSONException. @SneakyThrows lets it
                // escape unchecked, so one malformed entry aborts the whole result instead of
                // being skipped.
                branch.id = new Identifier(json.getString("id"));
                branch.name = json.getString("name");
                branch.schedule = AppUtils.parseAddress(json);

                final LatLng loc = new LatLng(json.getDouble("latitude"),
                        json.getDouble("longitude"));

                branch.latitude = loc.latitude;
                branch.longitude = loc.longitude;

                // The server's distance is kept unless a source is supplied, which overwrites it
                // in the loop below.
                branch.setDistance(json.getDouble("distance"));

                branch.address = Analytics.optStringOrNull(json, "image_url");

                branch.accessible = json.getBoolean("favorite_allowed");
                branch.featured = json.getBoolean("favorite");

                // branch types are the enums above
                final Identifier branchTypeId = new Identifier(json.getString("type"));
                branch.type = branchTypes.entries.get(branchTypeId);

                // location features refers to any additional info that a branch has
                // different branches can have different features and quantity
                final List<ContactGroup> contactOptions = new ArrayList<>();

                // build the phone and email features and add them to a list
                JSONObject object = ResponseParser.buildLocationFeatureJson(json, "phones");
                // Phone and email groups are added only when they hold at least one item. Their
                // order in contactGroups is phones, emails, then the generic features.
                if( object.getJSONArray("location_feature_items").length() > 0 ){
                    contactOptions.add(ResponseParser.parseLocationFeature(object, ContactOption.ContactKind.PHONE));
                }

                object = ResponseParser.buildLocationFeatureJson(json, "emails");
                if( object.getJSONArray("location_feature_items").length() > 0) {
                    contactOptions.add(ResponseParser.parseLocationFeature(object, ContactOption.ContactKind.EMAIL));
                }

                // Build each additional feature (i.e location feature that
                // doesn't have single or multiple phone/email)
                final JSONArray objects = json.getJSONArray("location_features");
                // Every entry of location_features is tagged GENERIC, whatever its content.
                final ContactOption.ContactKind otherType = ContactOption.ContactKind.GENERIC;

                final int count = objects.length();
                final List<ContactGroup> others = new ArrayList<>(count);
                for( int k = 0; k < count; k++){

                    // Add the location feature to the list
                    others.add(ResponseParser.parseLocationFeature(objects.getJSONObject(k),
                            otherType));
                }

                // Add any other feature options to the contact options
                contactOptions.addAll(others);

                // Add the features to the branch
                branch.contactGroups = contactOptions;

                branches.add(branch);
            }

            // Recalculate the distances if necessary
            if( source != null ){

                // Redo the calculations
                for(Branch dist : branches){

                    final LatLng current = dist.toLatLng();
                    // distanceBetween writes the distance in metres into element 0. Only that
                    // element is read, so one slot is enough.
                    final float[] distances = new float[1];

                    // The factor 0.0006213712 turns metres into miles; for example, 1609 m ×
                    // 0.0006213712 ≈ 1.0 mile.
                    Location.distanceBetween(
                            source.latitude,
                            source.longitude,
                            current.latitude,
                            current.longitude,
                            distances
                    );

                    // Meters to miles
                    dist.setDistance(distances[0] * 0.0006213712F);
                }
            }
        }else{

            // Response was not successful, so send back an empty list of branches
            branches = Collections.emptyList();
        }

        // Create the response containing the request status and branch information
        return new ListResponse<>(response, branches);
    }


    /**
     * Sends the request to retrieve the details of a branch from the requestUrl.
     *
     * @param branchId   Id of the branch.
     * @param requestUrl Service to make the request to
     *
     * @return The request response.
     */
    public final BaseResponse buildLocationDetailsRequest( final Identifier branchId,
                                                           final String requestUrl ) {

        // Building the request data
        final Map<String, String> requestData = AppGlobals.buildRequestParams(this);

        // branchId must be non-null. Its value is sent as location_id on top of the default
        // parameters.
        requestData.put("location_id", branchId.value);

        // Send the request
        return new BaseResponse(ApiClient.sendJsonRequest(requestUrl, requestData), true);
    }
}
