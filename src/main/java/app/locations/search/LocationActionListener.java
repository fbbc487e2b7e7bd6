package app.locations.search;

import app.locator.Branch;

/**
 * A simple interface implemented by hosts of actions for Locations
 **/
public interface LocationActionListener {
    /**
     * Called when the user picks a location.
     */
    void onLocationSelected(Branch location);

    /**
     * Called when the user toggles a location as a favorite.
     */
    void onLocationDetails(Branch location);
}
