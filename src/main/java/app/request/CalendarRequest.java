package app.request;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.service.request.config.RequestConfig;
import bank.payments.model.Transfer;
import bank.payments.network.BucketEntry;
import bank.payments.network.ConfigState;
import d.y.AppUtils;
import lombok.SneakyThrows;
import text.format.DateFormats;

/**
 * Manages all network requests for the calendar.
 */
public class CalendarRequest extends BaseRequest {

    /**
     * Creates the request with the given configuration.
     *
     * @param requestConfig Request configuration info for the parameters for the request.
     */
    public CalendarRequest( final RequestConfig requestConfig ) {
        super(requestConfig);
    }

    /**
     * Fetches the calendar from the server and attaches it to the response's bundle.
     *
     * @param tx               Transfer that the calendar needs to be fetched for.
     * @param payeeId          Id of the payee that this is being made for.
     * @param expeditedVisible Whether or not the expedited flag is sent.
     * @param expedited        Value of the expedited flag.
     * @param turboDelivery    Passed on to the parsing of the delivery options.
     *
     * @return The request's response.
     */
    @SneakyThrows
    public BaseResponse fetchCalendar( final Transfer tx,
                                       final String payeeId,
                                       final boolean expeditedVisible,
                                       final boolean expedited,
                                       final boolean turboDelivery ) {

        BaseResponse response;

        // Build out the request data
        final Map<String, String> requestData = AppGlobals.buildRequestParams(this);

        requestData.put("calendartype", "PCBILLPAY");
        requestData.put("payee_id", payeeId);


        if(tx != null){

            // When tx is non-null, its schedules list must be non-empty. Only the first schedule's
            // frequency is sent.
            requestData.put("recurring_frequency",
                           tx.schedules.get(0).scheduledPayment.frequency.itemId.value);
        }


        // When the flag is hidden, expedited is left out entirely rather than sent as false.
        if( expeditedVisible ){

            requestData.put("expedited", String.valueOf(expedited));
        }

        // Send the request
        response = new BaseResponse(
                ApiClient.sendJsonRequest("calendarinfo", requestData), false);

        if( response.isSuccess() ) {
            // Cache saving
            final Bundle bundle = new Bundle();
            // A message that is not a JSON object throws JSONException, which escapes unchecked
            // through @SneakyThrows.
            final JSONObject rootObject = new JSONObject(response.getMessage());

            // Save the timestamp as the cache time
            final ConfigState cache = new ConfigState();
            // The cache time comes from the server's defaultDate field, not the device clock.
            cache.lastUpdated = DateFormats.parseDate(response.data
                    .get("defaultDate"));
            cache.keys = AppUtils.getKeys(rootObject);
            // Monthly and daily buckets come from the same parser call, differing only in the
            // third argument: false for monthly, true for daily.
            cache.monthlyBuckets =
                    AppUtils.parseDeliveryOptionsByDate(true,
                            rootObject, false, true, turboDelivery);
            cache.dailyBuckets =
                    AppUtils.parseDeliveryOptionsByDate(true,
                            rootObject, true, true, turboDelivery);

            // Flag that is applied to every calendar entry
            final boolean pending = ((AccountDataStore) AppGlobals.hook).session
                    .value
                    .permissions
                    .allowed;

            // Every monthly and daily entry gets the same pending value, read once from the
            // session options before the loops.
            for( final ArrayList<BucketEntry> monthly : cache.monthlyBuckets.values() ) {

                for( final BucketEntry item : monthly ) {

                    item.pending = pending;
                }
            }

            for( final ArrayList<BucketEntry> daily : cache.dailyBuckets.values() ) {

                for( final BucketEntry item : daily ) {

                    item.pending = pending;
                }
            }

            // Set the extra for the request and update the status
            bundle.putSerializable("EXTRA_CALENDAR_BUNDLE", cache);
            // The bundle is attached only on success. A failed response is returned without it.
            response.bundle = bundle;
        }

        // Return the request's response
        return response;
    }

}
