// Stand-in for the Places compat library (com.google.android.libraries.places.compat), which no registry
// here serves. Written from this project's calls (AutoCompleteAddressComponent); only the members it calls.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The autocomplete screen: a query field and the addresses that the device's {@link Geocoder}
 * finds for it inside the bounds bias. Picking one returns it; a geocoder that is missing or
 * fails returns RESULT_ERROR with a status.
 */
public class PlaceAutocompleteActivity extends Activity {

    private static final int MAX_RESULTS = 5;

    private ArrayAdapter<String> adapter;
    private int queries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no geocoder on the device the screen closes at once with RESULT_ERROR, a case the
        // Places library's screen does not have, since it does not use the geocoder.
        if (!Geocoder.isPresent()) {
            fail("No geocoder on this device");
            return;
        }
        EditText queryField = new EditText(this);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_ADDRESS, adapter.getItem(position)));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(queryField);
        layout.addView(list);
        setContentView(layout);

        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        String query = getIntent().getStringExtra(PlaceAutocomplete.EXTRA_QUERY);
        queryField.setText(query != null ? query : "");
    }

    /** Looks the query up on a background thread; only the latest query's answer is shown. */
    private void search(final String query) {
        final int number = ++queries;
        final LatLngBounds bounds = getIntent().getParcelableExtra(PlaceAutocomplete.EXTRA_BOUNDS);
        if (query.trim().isEmpty()) {
            adapter.clear();
            return;
        }
        // Suggestions come from the device Geocoder, at most MAX_RESULTS addresses and kept inside
        // the bounds bias when one is given, unlike the Places library, whose screen lists
        // predictions from the Places service.
        new Thread(() -> {
            final List<String> found = new ArrayList<>();
            try {
                Geocoder geocoder = new Geocoder(this);
                List<Address> addresses = bounds == null
                        ? geocoder.getFromLocationName(query, MAX_RESULTS)
                        : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude,
                        bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                for (Address address : addresses) {
                    StringBuilder line = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        line.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                    }
                    found.add(line.toString());
                }
            } catch (IOException | IllegalArgumentException e) {
                runOnUiThread(() -> fail(e.getMessage()));
                return;
            }
            runOnUiThread(() -> {
                if (number == queries) {
                    adapter.clear();
                    adapter.addAll(found);
                }
            });
        }).start();
    }

    private void fail(String message) {
        setResult(PlaceAutocomplete.RESULT_ERROR, new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS,
                new Status(CommonStatusCodes.ERROR, message)));
        finish();
    }
}
