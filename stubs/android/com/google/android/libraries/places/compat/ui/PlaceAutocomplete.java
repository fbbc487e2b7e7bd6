// Stand-in for the Places compat library (com.google.android.libraries.places.compat), which no registry
// here serves. Written from this project's calls (AutoCompleteAddressComponent); only the members it calls.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

/**
 * Starts the autocomplete screen ({@link PlaceAutocompleteActivity}) and reads its result: a
 * {@link Place} with RESULT_OK, a {@link Status} with RESULT_ERROR.
 */
public final class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_QUERY = "places.query";
    static final String EXTRA_BOUNDS = "places.bounds";
    static final String EXTRA_ADDRESS = "places.address";
    static final String EXTRA_STATUS = "places.status";

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_ADDRESS));
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent();

        /** Both modes show the same screen here. */
        public IntentBuilder(int mode) {
        }

        /** The data source here gives addresses only, so every filter gives the same places. */
        public IntentBuilder setFilter(AutocompleteFilter filter) {
            return this;
        }

        public IntentBuilder setInitialQuery(String query) {
            intent.putExtra(EXTRA_QUERY, query);
            return this;
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            intent.putExtra(EXTRA_BOUNDS, bounds);
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(intent).setClass(activity, PlaceAutocompleteActivity.class);
        }
    }
}
