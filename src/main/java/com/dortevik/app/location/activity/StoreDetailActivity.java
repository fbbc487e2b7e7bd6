/*
 * Shows one Offer, passed in the launching Intent, as a store page: its currency in the header
 * bar, its title and end date as two text lines, a driving-directions button, an optional header
 * image, a map and a list of detail rows. onCreate reads the Offer and the user's Location from
 * the Intent extras, fills the views, and then asks the SupportMapFragment for its map. onMapReady
 * reads the same store field to place a marker. The Offer's minAmount and maxAmount act as
 * latitude and longitude throughout, and a NaN in either hides the directions button and the map.
 */
package com.dortevik.app.location.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dortevik.pioneer.R;

import app.ui.image.DrawableLoader;
import app.alias.ResourceProvider;
import app.payments.model.offer.Choice;
import app.payments.model.offer.Offer;
import app.payments.model.offer.OfferCategory;
import app.payments.model.offer.OfferItem;
import app.ui.base.BaseActivity;
import app.locations.adapters.DetailsAdapter;
import app.res.Analytics;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the details of a selected store.
 */

public class StoreDetailActivity extends BaseActivity
                                 implements OnMapReadyCallback {

    /**
     * Set in onCreate from the Intent extra and read again in onMapReady. When the extra is absent
     * it is null, and only the header background and action bar are set up.
     */
    public Offer store;

    @Override
    public void onCreate(Bundle inSavedInstance) {
        super.onCreate(inSavedInstance);
        setContentView(R.layout.store_details);

        // Set up aliasing
        ResourceProvider alias = ResourceProvider.instance;
        DrawableLoader img = new DrawableLoader();

        // Extract intent extras
        store = (Offer) getIntent().getSerializableExtra("com.dortevik.intent.extra.STORE");
        // May be null; only the directions click listener captures and uses it.
        Location userLocation = (Location) getIntent()
                .getParcelableExtra("com.dortevik.intent.extra.LOCATION");

        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        Analytics.setupSimpleActionBar(this,
                           ResourceProvider.instance
                                   .getText(R.string.alias_dashboard_screentitlelocations_txt));

        // Setup custom info bar
        View customInfoBarView = findViewById(R.id.infobar_custom);

        img.loadBackground(customInfoBarView,
                           R.string.alias_dashboard_headerbackground_img,
                           new ColorDrawable(alias.getColor(R.string.alias_dashboard_headerbackgroundcolor_txt)));

        if (store != null) {
            // Set left infobar label
            TextView leftLabel =
                    (TextView) customInfoBarView.findViewById(R.id.infobar_custom_text_left);
            leftLabel.setTextColor(alias.getColor(R.string.alias_dashboard_headerfontcolor_txt));
            leftLabel.setText(store.currency);

            // Set store details
            View details = findViewById(R.id.address);

            // Store Name
            TextView line1 =
                    (TextView) details.findViewById(R.id.address_line1);
            line1.setTextColor(alias.getColor(R.string.alias_dashboard_screentitlecolor_txt));
            line1.setText(store.title);

            // Store address
            TextView line2 =
                    (TextView) details.findViewById(R.id.address_line2);
            line2.setTextColor(alias.getColor(R.string.alias_dashboard_screentitlecolor_txt));
            line2.setText(store.endDate);

            // Directions
            ImageButton directionsBtn =
                    (ImageButton) details.findViewById(R.id.btn_directions);
            img.loadImageById(directionsBtn,
                              R.string.alias_global_drivingdirectionsicon_img);

            // Unless a user location and both coordinates are known, the button stays in the
            // layout but is invisible, so the listener below is attached only when the URL can be
            // built.
            if (userLocation == null ||
                    Double.isNaN(store.minAmount) ||
                    Double.isNaN(store.maxAmount)) {
                directionsBtn.setVisibility(View.INVISIBLE);

            } else {
                directionsBtn.setOnClickListener(v -> {
                    Analytics.getReporter().logLevel(1197);
                    StringBuilder sb = new StringBuilder()
                            .append("http://maps.google.com/maps?saddr=")
                            .append(userLocation.getLatitude()).append(",")
                            .append(userLocation.getLongitude()).append("&daddr=")
                            .append(store.minAmount).append(",")
                            .append(store.maxAmount);

                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(sb.toString())));
                });
            }

            // Set the image for certain merchants
            ImageView img_header = (ImageView) findViewById(R.id.image);
            // The header image is loaded only when enabled is false and imageUrl is non-empty. The
            // map check below tests enabled the other way, so for a store with both set only the
            // map shows.
            if (store.enabled || store.imageUrl == null || store.imageUrl.length() <= 0) {
                img_header.setVisibility(View.GONE);
            } else {
                Glide.with(this)
                    .load(alias.getImageUri(store.imageUrl))
                    .into(img_header);
            }

            // Hide the map unless it is enabled and the coordinates are known
            if (!store.enabled ||
                    Double.isNaN(store.minAmount) ||
                    Double.isNaN(store.maxAmount)) {
                // Only the map view is hidden; getMapAsync is still called at the end of onCreate.
                findViewById(R.id.map).setVisibility(View.GONE);
            }

            // format store details into list of rows
            List<DetailsAdapter.DetailItem> items = new ArrayList<>();

            // Rows are flattened as a header followed by its rows. Example: two choices, plus
            // categories with three and zero items, give 1 + 2 + 1 + 3 = 7 entries, since the
            // empty category adds no header. The boolean passed to DetailRow is true only for
            // choice rows.
            if (store.choices.length > 0) {
                items.add(new DetailsAdapter.SectionHeader(alias.getText(R.string.alias_locations_titlephonenumbers_txt)));
                for (Choice choice : store.choices) {
                    items.add(new DetailsAdapter.DetailRow(choice.code, choice.label, true));
                }
            }

            for (OfferCategory category : store.categories) {
                if (category.items.size() > 0) {
                    items.add(new DetailsAdapter.SectionHeader(category.name));
                    for (OfferItem item : category.items) {
                        items.add(new DetailsAdapter.DetailRow(item.key, item.value, false));
                    }
                }
            }

            // set up appropriate details list
            ListView detailsList = null;
            // Only one of the two ListViews is filled and the other is hidden. For any other
            // orientation value detailsList stays null, so both lists stay as inflated and empty.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    findViewById(R.id.landscape_details).setVisibility(View.GONE);
                    detailsList = (ListView) findViewById(R.id.portrait_details);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    findViewById(R.id.portrait_details).setVisibility(View.GONE);
                    detailsList = (ListView) findViewById(R.id.landscape_details);
                    break;
            }

            // With no rows, the chosen list is hidden rather than left blank.
            if (detailsList != null &&
                    items.size() > 0) {

                // setup divider
                detailsList.setDivider(new ColorDrawable(alias.getColor(R.string.alias_global_cellseparatorcolor_txt)));
                detailsList.setDividerHeight(getResources()
                                                     .getDimensionPixelSize(R.dimen.divider_height));

                // set adapter
                detailsList.setAdapter(new DetailsAdapter(this, items));
            } else if (detailsList != null) {
                // no details, hide empty list view
                detailsList.setVisibility(View.GONE);
            }
        }
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // getMapAsync is registered even when no store was passed, so this guard keeps the
        // callback from reading a null store.
        if (store == null) {
            return;
        }
        final String storeName = store.currency;
        // Uses the same minAmount/maxAmount pair as the directions URL, and the marker title is
        // the currency shown in the header label. newLatLngZoom is given 15 as the zoom level.
        LatLng latLng = new LatLng(store.minAmount, store.maxAmount);
        googleMap.addMarker(new MarkerOptions().position(latLng)
                                    .title(storeName));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }
}
