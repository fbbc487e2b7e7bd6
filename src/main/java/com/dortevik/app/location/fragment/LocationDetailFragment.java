package com.dortevik.app.location.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.ui.image.DrawableLoader;
import app.alias.ResourceProvider;
import bank.payments.address.PostalAddress;
import e.g.f.l.ids.Identifier;
import app.locator.Branch;
import app.locator.ContactGroup;
import app.locations.search.LocationActionListener;
import app.locations.search.LocationShareHelper;
import app.locations.adapters.NestedSectionAdapter;
import app.res.Analytics;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Shows additional details in the form of a nested bottom sheet for a merchant
 */

public class LocationDetailFragment extends Fragment {

    /** The displayed merchant */
    public Branch selectedStore;
    /**
     * Null until setUserLocation is called. The click handler reads this field at click time, so a
     * later value is picked up without rebinding.
     */
    public Location userLocation;

    /**
     * Assigned in onCreateView. isSheetShown, expandSheet, hideSheet and collapseSheet read it, so
     * they depend on the view having been created.
     */
    public BottomSheetBehavior bottomSheet;


    /**
     * Lifecycle methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_location_details,
                                               container,
                                               false);

        /*
         * With arguments, look up the stored store id among the loaded locations.
         * Without arguments, bind the currently selected store, if any.
         */


        Branch store = null;
        // bindStore writes the store id back into this bundle. A re-created fragment therefore
        // takes this branch and looks the store up by id. If the id is not among the loaded
        // branches, nothing is bound.
        if (getArguments() != null) {
            Identifier id = (Identifier) getArguments().getSerializable("store");

            if (id != null) {
                getActivity();

                // The first branch whose id equals the saved id wins.
                for (Branch s : App.instance.getListener().nearbyLocations.value) {
                    if (s.id.equals(id)) {
                        store = s;
                        break;
                    }
                }

                if (store != null) {
                    bindStore(rootView, store);
                }
            }
        } else if (this.selectedStore != null) {
            bindStore(rootView, selectedStore);
        }

        final NestedScrollView nestedScrollView = rootView.findViewById(R.id.scroll_view);

        // ------ NESTED BOTTOM SHEET  ------ //
        this.bottomSheet = BottomSheetBehavior.from(
                rootView.findViewById(R.id.details_sub_container));
        this.bottomSheet.setHideable(true);
        this.bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override public void onStateChanged(View bottomSheet, int newState) {
                // The activity is told about every state change, including the states that return
                // early below.
                if (getActivity() instanceof OnSheetStateChangeListener) {
                    ((OnSheetStateChangeListener) getActivity())
                            .onSheetStateChanged(newState);
                }

                final CollapsingToolbarLayout collapsingToolbarLayout = bottomSheet.findViewById(R.id.collapsing_toolbar);

                AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbarLayout
                        .getLayoutParams();

                // Only the expanded and collapsed states change the toolbar parameters. Every
                // other state returns before setLayoutParams.
                switch(newState){
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // Re-enable scroll flags
                        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        // Reset the scroll position to the top
                        nestedScrollView.scrollTo(0, -1);

                        // Disable scroll flags
                        layoutParams.setScrollFlags(0);
                        break;
                    default:
                        return;
                }

                // The changed parameters take effect only once they are set back on the view.
                collapsingToolbarLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        // Start with the bottom sheet hidden
        if (savedInstanceState == null) {
            // This runs only on first creation. After a restore, the sheet keeps the state it was
            // restored with.
            hideSheet();
        }

        return rootView;
    }

    /**
     * Restores the currently selected store by looking it up again among the loaded
     * locations; hides the sheet if it is no longer there.
     */
    public void restoreSelectedStore() {
        // With nothing selected, the sheet is left exactly as it is.
        if (this.selectedStore == null) {
            return;
        }

        getActivity();

        // Look the store up again in the loaded locations
        Branch newRef = null;
        final Identifier id = selectedStore.id;
        // The held reference may be absent from the current branch list. Matching by id binds the
        // instance that is in the list now.
        for (Branch s : App.instance.getListener().nearbyLocations.value) {
            if (s.id.equals(id)) {
                newRef = s;
                break;
            }
        }

        // Show the store again if it was found, otherwise hide the sheet
        if (newRef != null) {
            // The sheet is only rebound here; its expanded, collapsed or hidden state is not
            // changed.
            this.showStore(newRef);
        } else {
            this.hideSheet();
        }
    }

    /**
     * View logic and business logic
     */

    /**
     * Binds a merchant to view items
     *
     * @param merchant the selected merchant
     */
    public final void bindStore(final View view, final Branch merchant) {

        // Save the store id in the arguments so the store can be looked up again
        // when the fragment is re-created
        Bundle arguments = this.getArguments();
        // Without an arguments bundle the id is not saved. Re-creation then falls back to the
        // selectedStore field.
        if (arguments != null) {
            arguments.putSerializable("store", merchant.id);
        }

        // Set the locally stored ref
        this.selectedStore = merchant;

        // Bind the data to the view, if it exists
        if (view != null) {

            // -------------- //
            // Variable Init  //
            // -------------- //
            final View merchant_image_container = view.findViewById(R.id.location_image_container);

            // Set up helpers
            DrawableLoader img = new DrawableLoader();

            // -------------- //
            // Basic Info     //
            // -------------- //
            final View merchant_basic_info = view.findViewById(R.id.merchant_basic_info);
            // A click on a sheet that is not expanded expands it. On an expanded sheet it
            // collapses only when scrolled to the top, and otherwise does nothing.
            merchant_basic_info.setOnClickListener((clickedView) -> {
                // Handle expanding / collapsing
                final NestedScrollView nestedScrollView = view.findViewById(R.id.scroll_view);

                // If the bottom sheet isn't expanded, expand it
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    expandSheet();
                } else {
                    // When expanded check the _ScrollView to see if it's scrolled to the very top
                    if (nestedScrollView.getScrollY() <= 0) { // Covers negative values as well
                        // If scrolled all the way to the top then clicking again should collapse the sheet
                        collapseSheet();
                    }
                }
            });

            // Formatted once with two decimals in the app locale, so the description line and the
            // accessibility text show the same value. For example, 1.234 becomes "1.23", or "1,23"
            // in comma-decimal locales.
            String formattedDistanceString = String.format(Analytics.getLocale(), "%.2f", merchant.distance);
            // Set up content description for the merchant details
            merchant_basic_info.setContentDescription(String.format(Analytics.getLocale(),
                    ResourceProvider.instance.getText(R.string.alias_locations_details_expand_description_txt),
                    merchant.name + ", " +
                            merchant.type.name() + ", " +
                            String.format(Analytics.getLocale(),
                                    ResourceProvider.instance.getText(R.string.alias_locations_distance_label_txt),
                                    formattedDistanceString)));

            merchant_basic_info.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_navbar_background_col));

            // -------------- //
            // Merchant Name  //
            // -------------- //
            final TextView merchant_name_txt = (TextView) view.findViewById(R.id.merchant_name_txt);
            merchant_name_txt.setText(merchant.name);

            // -------------- //
            // Merchant Desc  //
            // -------------- //
            merchant_name_txt.setTextColor(
                    ResourceProvider.instance.getColor(R.string.alias_dashboard_screentitlecolor_txt));
            final TextView merchant_desc_txt = (TextView) view.findViewById(R.id.merchant_desc_txt);
            // type.name() is the enum constant's declared name, shown as is.
            merchant_desc_txt.setText(merchant.type.name() + ", " +
                    String.format(Analytics.getLocale(),
                            ResourceProvider.instance
                                    .getText(R.string.alias_locations_distance_label_txt),
                            formattedDistanceString));

            // -------------- //
            // Share Btn      //
            // -------------- //
            merchant_desc_txt.setTextColor(
                    ResourceProvider.instance.getColor(R.string.alias_dashboard_screentitlecolor_txt));
            final ImageButton merchant_share_btn = (ImageButton) view.findViewById(R.id.share_btn);
            img.loadImageById(merchant_share_btn,
                    R.string.alias_share_btn_img);
            merchant_share_btn.setOnClickListener((clickedView) ->
                    new LocationShareHelper(getActivity()).shareLocation(merchant));
            merchant_share_btn.setContentDescription(ResourceProvider.instance.getText(R.string.alias_locations_share_btn_txt));


            // -------------- //
            // Image Drawer   //
            // -------------- //
            // Wait for layout so the peek height can be taken from the measured views
            merchant_image_container.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        // Runs just before the next draw, once layout has measured both views. It
                        // removes itself, so each bindStore call applies this once.
                        @Override
                        public boolean onPreDraw() {
                            // bindStore has already set selectedStore, so the image loaded here is
                            // for the merchant just bound.
                            loadStoreImage(LocationDetailFragment.this);

                            // For example, a 200 px info row and a 300 px image container give a
                            // value of 500.
                            bottomSheet.setPeekHeight(
                                    merchant_basic_info.getMeasuredHeight() + merchant_image_container
                                            .getMeasuredHeight());


                            merchant_image_container.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Returning true lets this frame draw.
                            return true;
                        }
                    }
            );

            // The schedule field supplies the address lines shown below.
            final PostalAddress address = merchant.schedule;

            // -------------- //
            // Address        //
            // -------------- //
            View.OnClickListener drivingDirectionsOnClickListener = clickedView -> {
                // The address view and the floating button share this listener. Both do nothing
                // until a user location is set.
                if (userLocation != null) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(new StringBuilder()
                                                      .append("http://maps.google.com/maps?saddr=")
                                                      .append(userLocation
                                                                      .getLatitude()).append(",")
                                                      .append(userLocation
                                                                      .getLongitude())
                                                      .append("&daddr=")
                                                      .append(merchant.toLatLng().latitude)
                                                      .append(",")
                                                      .append(merchant.toLatLng().longitude)
                                                      .toString()));

                    getActivity().startActivity(intent);
                }
            };

            // Set listener on address view.
            view.findViewById(R.id.merchant_address_detail)
                    .setOnClickListener(drivingDirectionsOnClickListener);

            // -------------- //
            // Dr Directions  //
            // -------------- //
            final FloatingActionButton driving_directions_btn = (FloatingActionButton)
                    view.findViewById(R.id.driving_directions_btn);

            ColorStateList colorStateList = ColorStateList.valueOf(
                    ResourceProvider.instance.getColor(R.string.alias_history_floating_action_button_col));
            driving_directions_btn.setBackgroundTintList(colorStateList);

            img.loadImage(driving_directions_btn,
                    img.context.getString(R.string.alias_global_drivingdirectionsicon_img));

            driving_directions_btn.setOnClickListener(drivingDirectionsOnClickListener);
            driving_directions_btn.setContentDescription(
                    ResourceProvider.instance.getText(R.string.alias_locations_driving_directions_btn_txt));

            // Address 1
            final TextView merchant_address_line1_txt = (TextView) view
                    .findViewById(R.id.address_1_txt);
            merchant_address_line1_txt.setText(address.name);

            // Address 2 and 3
            final String streetAddressLine = "%s, %s %s";
            final TextView merchant_address_line2_txt = (TextView) view
                    .findViewById(R.id.address_2_txt);
            final TextView merchant_address_line3_txt = (TextView) view
                    .findViewById(R.id.address_3_txt);
            // Handle the scenarios where line1 is null or empty
            if (address.line1 != null && !address.line1.isEmpty()) {
                merchant_address_line2_txt.setText(address.line1);
                // Set explicitly because an earlier bind through showStore may have hidden this
                // view.
                merchant_address_line3_txt.setVisibility(View.VISIBLE);
                merchant_address_line3_txt
                        .setText(
                                String.format(Analytics.getLocale(), streetAddressLine,
                                        address.city, address.state, address.postalCode)
                        );
            } else {
                merchant_address_line2_txt
                        .setText(String.format(Analytics.getLocale(), streetAddressLine,
                                address.city, address.state, address.postalCode));
                merchant_address_line3_txt.setVisibility(View.GONE);
            }
            // -------------- //
            // Favorite Btn   //
            // -------------- //
            final ImageButton merchant_favorite_btn = (ImageButton) view
                    .findViewById(R.id.favorite_btn);
            img.loadDrawableById(merchant_favorite_btn,
                    (drawable, view1) -> {
                        // If no drawable arrives, the button keeps whatever it showed before.
                        if (drawable == null) {
                            return;
                        }

                        // Create a mutable copy
                        Drawable mutant = drawable.mutate();

                        // A featured merchant gets the active tint and the description offers
                        // unfavoriting. Otherwise the description offers favoriting.
                        if (merchant.featured) {
                            mutant.setColorFilter(ResourceProvider.instance
                                    .getColor(R.string.alias_locations_favorite_btn_active_color),
                                    PorterDuff.Mode.SRC_ATOP);

                            view1.setContentDescription(ResourceProvider.instance
                                    .getText(R.string.alias_locations_unfavorite_btn_txt));
                        } else {
                            // A transparent source with SRC_ATOP leaves every pixel unchanged. It
                            // also replaces any tint left by an earlier bind.
                            mutant.setColorFilter(Color.TRANSPARENT,
                                    PorterDuff.Mode.SRC_ATOP);
                            view1.setContentDescription(ResourceProvider.instance
                                    .getText(R.string.alias_locations_favorite_btn_txt));
                        }

                        view1.setImageDrawable(mutant);
                    }, R.string.alias_favorite_btn_img
            );

            // Set the click listener for favoriting
            merchant_favorite_btn
                    .setOnClickListener((clickedView) -> {
                        // Send the merchant up
                        if (getActivity() instanceof LocationActionListener) {
                            ((LocationActionListener) getActivity())
                                    .onLocationDetails(merchant);
                        }
                    });

            // Only show the favorite button for accessible merchants
            merchant_favorite_btn.setVisibility((merchant.accessible) ?
                    View.VISIBLE : View.GONE);

            // Apply alias
            view.findViewById(R.id.divider).setBackground(
                    new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));

            RecyclerView detailsList = view.findViewById(R.id.details_list);

            // use a linear layout manager
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            detailsList.setLayoutManager(mLayoutManager);

            DividerItemDecoration divider = new DividerItemDecoration(getActivity(),
                    ((LinearLayoutManager) mLayoutManager).getOrientation());
            divider.setDrawable(
                    new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));

            if (detailsList.getItemDecorationCount() == 0) {
                detailsList.addItemDecoration(divider);
            }

            // set adapter
            final List<ContactGroup> groups = merchant.contactGroups;
            // The adapter is set even when there are no groups; only the visibility check below
            // changes for an empty list.
            detailsList.setAdapter(new NestedSectionAdapter(groups, getActivity()));

            // hide if there are no rows
            if (groups.isEmpty()) {
                detailsList.setVisibility(View.GONE);
            } else {
                detailsList.setVisibility(View.VISIBLE);
            }
        }
    }





    /**
     * Sets the user's location used for driving directions.
     */
    public void setUserLocation(Location location) {
        userLocation = location;
    }

    /**
     * Performs the UI actions to show a store on the sheet
     *
     * @param store the store being shown
     */
    public void showStore(Branch store) {
        // Before the view exists or after it is destroyed, getView() is null. Only the selection
        // and the saved id are then updated.
        this.bindStore(this.getView(), store);
    }

    /**
     * Interface to notify a parent Activity when the sheet state changes
     */
    public interface OnSheetStateChangeListener {
        /**
         * Event fired when the state is changed
         *
         * @param state the new state of the sheet
         */
        void onSheetStateChanged(int state);
    }


    public static void loadStoreImage(LocationDetailFragment locationDetailFragment) {
        final View view = locationDetailFragment.getView();
        // Also reached from onPreDraw after bindStore. It does nothing when the view is gone or no
        // store is selected.
        if (view == null || locationDetailFragment.selectedStore == null) {
            return;
        }

        final ImageView store_image = view.findViewById(R.id.location_image);

        // Placeholder shown for the store image
        Drawable drawable = ResourceProvider.instance.getDrawable(R.string.alias_locations_placeholder_img);
        RequestOptions options = new RequestOptions()
                .placeholder(drawable)
                .apply(RequestOptions.centerCropTransform());

        RequestBuilder<Drawable> glideRequest;
        // If the merchant does not have an image then load a dummy image
        if (locationDetailFragment.selectedStore.address == null ||
                locationDetailFragment.selectedStore.address.isEmpty()) {
            RequestManager requestManager = Glide.with(App.instance.getApplicationContext());
            requestManager.applyDefaultRequestOptions(options);

            glideRequest = requestManager.asDrawable();
            glideRequest = glideRequest.load("");
        } else {
            RequestManager requestManager = Glide.with(App.instance.getApplicationContext());
            requestManager.applyDefaultRequestOptions(options);

            glideRequest = requestManager.load(locationDetailFragment.selectedStore.address);
        }
        glideRequest.apply(RequestOptions.centerCropTransform()).into(store_image);
    }

    /**
     * Returns whether or not the sheet is being shown
     *
     * @return whether or not the sheet is being shown
     */
    public boolean isSheetShown() {
        // Collapsed, expanded and every other non-hidden state count as shown.
        return bottomSheet.getState() != BottomSheetBehavior.STATE_HIDDEN;
    }

    /**
     * Convenience method to expand the sheet
     */
    public void expandSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Convenience method to hide the sheet
     */
    public void hideSheet() {
        // If already hidden do nothing
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            return;
        }

        // Without a view, only the sheet state is changed.
        if (this.getView() != null) {
            // Reset the app bar
            AppBarLayout appBarLayout = this.getView().findViewById(R.id.app_bar_layout);
            appBarLayout.setExpanded(true, true);

            // Reset the scroll position so the sheet opens at the top
            NestedScrollView scrollView = this.getView().findViewById(R.id.scroll_view);
            scrollView.scrollTo(0, -1);
        }

        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Collapse the sheet
     */
    public void collapseSheet() {
        // Without a view, only the sheet state is changed.
        if (this.getView() != null) {
            // Reset the app bar
            AppBarLayout appBarLayout = this.getView().findViewById(R.id.app_bar_layout);
            appBarLayout.setExpanded(true, true);
        }

        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
