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
     * MapController calls this when a marker is tapped, after zooming to it.
     */
    void onLocationDetails(Branch location);
}
