/*
 * Binds each Branch to a LocationViewHolder, with the view type fixed to LOCATION. It fills in the
 * name, a two- or three-line address, a type icon, the branch type and the distance.
 */
package app.locations.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.history.HistoryAdapter;
import app.history.holders.LocationViewHolder;
import app.locator.Branch;
import app.res.Analytics;
import bank.payments.address.PostalAddress;

import java.util.List;

/**
 * Adapter to create and populate a view holder from a Branch
 **/
public class LocationAdapter extends HistoryAdapter<Branch> {
    public LocationAdapter(List data) {
        super(data);
        forcedViewType = ViewType.LOCATION;
    }

    /**
     * {@inheritDoc}
     * Populate a view holder for this adapter.
     ***/
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Branch valueToBind) {
        Branch branch = valueToBind;
        LocationViewHolder locationHolder = (LocationViewHolder) holder;

        locationHolder.name.setText(branch.name.toString());

        PostalAddress schedule = branch.schedule;

        locationHolder.address1.setText(schedule.name);

        String loc = String.format(Analytics.getLocale(), "%s, %s %s",
                                   schedule.city,
                                   schedule.state,
                                   schedule.postalCode);

        // The locality line reads, for example, "Springfield, IL 62701". When line1 is null or
        // empty it moves up to address2, and address3 is hidden with INVISIBLE so the row keeps
        // its height.
        if (schedule.line1 == null || schedule.line1.isEmpty()) {
            locationHolder.address2.setText(loc);
            locationHolder.address3.setVisibility(View.INVISIBLE);
        } else {
            locationHolder.address2.setText(schedule.line1);
            locationHolder.address3.setVisibility(View.VISIBLE);
            locationHolder.address3.setText(loc);
        }

        // Featured branches get the favorite icon whatever their type; otherwise ATMs get the ATM
        // icon and every other type gets the branch icon.
        int img = (branch.featured
            ? R.string.alias_favorite_btn_img
            : (branch.type == Branch.BranchType.ATM
                ? R.string.alias_locations_atm_img
                : R.string.alias_locations_branch_img));

        // The flag is copied into a local so the loader callback can decorate the icon of a
        // favorite.
        boolean featured = branch.featured;

        locationHolder.imageLoader
            .loadDrawableById(locationHolder.image,
                              (drawable, view) -> LocationViewHolder.bindFavoriteIcon(
                                  featured, drawable,view),
                              img);

        // Visibility is set on every bind because holders are reused across rows.
        locationHolder.optionsButton.setVisibility(View.VISIBLE);

        // Shows the enum constant name as it is, e.g. ATM.
        String type = branch.type.name();
        locationHolder.type.setText(type);

        // Formats with two decimals in the analytics locale, so 1.234 shows as "1.23 mi away",
        // with a comma as separator in locales that use one.
        String distance = String.format(Analytics.getLocale(), "%.2f mi away",
                                        branch.getDistance());
        locationHolder.distance.setText(distance);

    }

}
