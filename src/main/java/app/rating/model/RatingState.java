package app.rating.model;

import java.util.Date;

/**
 * A snapshot of the current data related to app ratings.
 */
public class RatingState {

    //region Variables
    public String lastRatedVersion;
    /**
     * Null until the first prompt, and null again after the 365-day reset.
     */
    public Date   startDate;
    /**
     * Counters start at zero, the same defaults load uses for missing keys.
     */
    public int    totalRequestCount   = 0,
                  versionRequestCount = 0,
                  eventCount          = 0;
    //endregion

    //region Methods

    /**
     * @return the last rated version
     */
    public String getLastRatedVersion() {
        return lastRatedVersion;
    }
    //endregion

} //end RatingState class
