/*
 * Acknowledge handler for the no-location dialog: it shows progress dialog 104 through the
 * fragment's static helper, then restarts the location lookup.
 */
package app.telvilia.rewards;

import android.content.DialogInterface;

public class LocationRetryListener implements DialogInterface.OnClickListener {
    public final AllRewardsFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AllRewardsFragment.showProgressDialog(fragment, 104);
        fragment.fetchLocation();
    }

    public LocationRetryListener(AllRewardsFragment fragment) {
        this.fragment = fragment;
    }
}
