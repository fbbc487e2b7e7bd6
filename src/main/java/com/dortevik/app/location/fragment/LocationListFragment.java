/*
 * Shows a list of branches in a RecyclerView and gives each row a popup menu of actions that the
 * host activity or other apps carry out. onCreateView takes the initial list from the "locations"
 * argument, builds the adapter, and installs the click and options listeners. Those listeners read
 * the adapter's current list and the device location at the moment of the click. The host must
 * implement LocationActionListener, which onAttach enforces, because the listeners cast the
 * activity to it. setLocation, setLocations and refreshAdapter act on state that onCreateView
 * creates, so they work only after the view exists.
 */
package com.dortevik.app.location.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.res.Analytics;
import app.core.AppGlobals;
import app.locator.Branch;
import app.locator.ContactGroup;
import app.locator.ContactOption;
import app.locator.ContactOption.ContactKind;
import app.payments.model.prompt.state.ResetSessionState;
import app.alias.ResourceProvider;
import app.locations.adapters.LocationAdapter;
import app.locations.search.LocationActionListener;
import app.locations.search.LocationShareHelper;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Fragment} containing a list of {@link Branch}es.
 */
public class LocationListFragment
        extends Fragment {

    /**
     * Current location of this device.
     */
    public Location location;

    /**
     * List of stores represented by this fragment.
     */
    public LocationAdapter adapter;

    /**
     * Divider for this list of stores.
     */
    public RecyclerView.ItemDecoration itemDecoration;

    /**
     * {@link RecyclerView} displaying the stores.
     */
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(final LayoutInflater inflater , final ViewGroup container , final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_location_list , container , false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.location_list);
        this.recyclerView.setNestedScrollingEnabled(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        final List <Branch> locationList;
        // A missing argument bundle or a missing "locations" entry both give an empty list, so the
        // adapter never receives null.
        if (this.getArguments() != null && this.getArguments().getSerializable("locations") != null) {
            locationList = (ArrayList <Branch>) this.getArguments().getSerializable("locations");
        } else {
            locationList = new ArrayList <>();
        }
        this.adapter = new LocationAdapter(locationList);
        this.itemDecoration = new DividerItemDecoration(
                this.getActivity() ,
                layoutManager.getOrientation()
        );
        this.recyclerView.removeItemDecoration(this.itemDecoration);
        // The divider is attached only when there are rows to separate, so an empty list shows no
        // stray line.
        if (!locationList.isEmpty()) {
            this.recyclerView.addItemDecoration(this.itemDecoration);
        }
        // The popup is filled on each open from the adapter's current list and position, so the
        // items always match the row that was tapped.
        this.adapter.optionsListener = ( final PopupMenu popupMenu , final List <Branch> currentList , final int adapterPosition ) -> {

            final Menu popupMenuItems = popupMenu.getMenu();
            final MenuItem addFavorite;
            final MenuItem itemDirection;

            // The first item appears only when the session is not a ResetSessionState and the
            // branch is accessible. Its label reads "unfavorite" when the branch is featured and
            // "favorite" otherwise.
            if (!( AppGlobals.config.session instanceof ResetSessionState ) && (
                    currentList.get(adapterPosition).accessible
            )) {
                addFavorite = popupMenuItems.add(
                        currentList.get(adapterPosition).featured
                        ? ResourceProvider.instance.getText(R.string.alias_locations_unfavorite_btn_txt)
                        : ResourceProvider.instance.getText(R.string.alias_locations_favorite_btn_txt)
                );
                // The click hands the branch to the host's onLocationDetails; the cast is valid
                // because onAttach rejects any host that does not implement
                // LocationActionListener.
                addFavorite.setOnMenuItemClickListener(( final MenuItem item ) ->
                                                               {
                                                                   ( (LocationActionListener) this.getActivity()
                                                                   ).onLocationDetails(
                                                                           currentList.get(adapterPosition)
                                                                   );

                                                                   // Returning false leaves the click unconsumed, so
                                                                   // any further menu handling still runs; every
                                                                   // listener in this menu does the same.
                                                                   return false;
                                                               }
                );
                }

            // Directions need a start point, so the item is offered only once setLocation has
            // supplied a non-null location.
            if (this.location != null) {
            itemDirection = popupMenuItems.add(ResourceProvider.instance.getText(R.string.alias_locations_driving_directions_btn_txt));
                itemDirection.setOnMenuItemClickListener(( final MenuItem item ) ->
                                                                 {
                                                                     // Records the driving directions event
                                                                     Analytics.getReporter().logLevel(
                                                                             1197
                                                                     );

                                                                     // The maps URL takes the start and end from the
                                                                     // device and the branch. For example, a device at
                                                                     // 40.1,-75.2 and a branch at 40.3,-75.0 give
                                                                     // "saddr=40.1,-75.2&daddr=40.3,-75.0". The location
                                                                     // is read when the item is clicked, not when the
                                                                     // menu is built.
                                                                     this.getActivity().startActivity(
                                                                             new Intent(
                                                                                     Intent.ACTION_VIEW,
                                                                                     Uri.parse(
                                                                                             "http://maps.google.com/maps?" +
                                                                                                     "saddr=" +
                                                                                                     this.location.getLatitude() +
                                                                                                     "," +
                                                                                                     this.location.getLongitude() +
                                                                                                     "&daddr=" +
                                                                                                     currentList.get(adapterPosition)
                                                                                                             .toLatLng().latitude +
                                                                                                     "," +
                                                                                                     currentList.get(adapterPosition)
                                                                                                             .toLatLng().longitude
                                                                                     )
                                                                             )
                                                                     );

                                                                     return false;
                                                                 }
                );
            }

            // Finds the first PHONE option, scanning groups in order and options within each group
            // in order. The inner break ends the group and the outer break stops at the first
            // group that has one.
            ContactOption contactOption = null;
            for (final ContactGroup group : currentList.get(adapterPosition).contactGroups) {
                for (final ContactOption option : group.options) {
                    if (option.kind == ContactKind.PHONE) {
                        contactOption = option;

                        break;
                    }
                }

                if (contactOption != null) {
                    break;
                }
            }

            // The Call item is added only when the branch has at least one phone option, so a menu
            // is never shown with a Call item that cannot dial.
            if (contactOption != null) {

                popupMenuItems.add(ResourceProvider.instance.getText(R.string.alias_locations_call_btn_txt))
                        .setOnMenuItemClickListener(( final MenuItem item ) ->
                                                            {
                                                                // The search runs again at click time on the same
                                                                // list entry, which yields the same first phone
                                                                // option found above.
                                                                ContactOption phoneNumber = null;

                                                                for (final ContactGroup group : currentList.get(adapterPosition)
                                                                        .contactGroups) {

                                                                    for (final ContactOption option : group.options) {
                                                                        if (option.kind == ContactKind.PHONE) {
                                                                            phoneNumber = option;
                                                                            break;
                                                                        }
                                                                    }

                                                                    if (phoneNumber != null) {
                                                                        break;
                                                                    }
                                                                }

                                                                if (phoneNumber != null) {
                                                                    // ACTION_DIAL opens the dialer with the number
                                                                    // filled in but does not place the call. The number
                                                                    // is formatted for the US region before it is
                                                                    // appended to "tel:".
                                                                    this.getActivity().startActivity(
                                                                            new Intent(
                                                                                Intent.ACTION_DIAL
                                                                            ).setData(
                                                                                    Uri.parse(
                                                                                            "tel:" + ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                                                                                                       ? PhoneNumberUtils.formatNumber(
                                                                                                            phoneNumber.getValue().toString() ,
                                                                                                            "US"
                                                                                                    )
                                                                                                       : PhoneNumberUtils.formatNumber(
                                                                                                               phoneNumber.getValue()
                                                                                                                       .toString() ,
                                                                                                               "US"
                                                                                                       ) )
                                                                                    )
                                                                            )
                                                                    );
                                                                }

                                                                return false;
                                                            }
                        );
            }

            // Share is added for every branch, whatever its session state, location or contacts,
            // and hands the branch to LocationShareHelper with the current activity.
            popupMenuItems.add(ResourceProvider.instance.getText(R.string.alias_locations_share_btn_txt))
                    .setOnMenuItemClickListener(( final MenuItem item ) ->
                                                        {
                                                            new LocationShareHelper(this.getActivity()).shareLocation(currentList.get(adapterPosition));

                                                            return false;
                                                        }
                    );

            // The popup is shown only after all conditional items have been added; items added
            // later would not appear.
            popupMenu.show();
        };

        this.recyclerView.setAdapter(this.adapter);
        // A row tap passes the branch at that position in the adapter's current list to the host's
        // onLocationSelected.
        this.adapter.clickListener = (list , position) -> {
            ((LocationActionListener) this.getActivity()).onLocationSelected(list.get(position));
        };

        return view;
    }

    /**
     * Sets the current location of this device.
     *
     * @param location current location of this device
     */
    public void setLocation(final Location location) {
        this.location = location;

    }

    /**
     * Sets the {@link #adapter}'s list.
     *
     * @param items {@link Branch}es to set
     */
    public void setLocations(final List <Branch> items) {
        // This depends on onCreateView having set adapter and recyclerView; before that, both
        // fields are null.
        this.adapter.setItems(items);

        // The divider is removed before it may be added again, so repeated calls never stack more
        // than one divider. An empty list ends with none.
        this.recyclerView.removeItemDecoration(this.itemDecoration);
        if (!items.isEmpty()) {
            this.recyclerView.addItemDecoration(this.itemDecoration);
        }
    }

    /**
     * Detaches the adapter and reattaches it after a short delay.
     */
    public void refreshAdapter() {
        // Clearing the adapter and setting it again after 200 ms makes the RecyclerView discard
        // its rows and bind them again. The no-argument Handler posts to the calling thread's
        // Looper, so this must be called from a thread that has one, such as the main thread.
        this.recyclerView.setAdapter(null);
        new Handler().postDelayed(
                () -> this.recyclerView.setAdapter(this.adapter) ,
                200
        );
    }

    /**
     * On attach, check that the activity conforms to the required contract.
     *
     * @param activity Caller context
     */
    @Override
    @SuppressWarnings ("deprecation")
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Both onAttach overloads run the same check, so the host is validated whichever one the
        // platform calls. Failing early here gives a clear message instead of a ClassCastException
        // on a later menu click.
        if (!( activity instanceof LocationActionListener )) {
            throw new IllegalStateException(
                    "Activity must implement " + LocationActionListener.class.getName() +
                            " in order to attach " + LocationListFragment.class.getName()
            );
        }
    }

    /**
     * On attach, check that the context conforms to the required contract.
     *
     * @param context Caller context
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (!( context instanceof LocationActionListener )) {
            throw new IllegalStateException(
                    "Activity must implement " + LocationActionListener.class.getName() +
                            " in order to attach " + LocationListFragment.class.getName()
            );
        }
    }

}
