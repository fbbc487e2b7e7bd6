package app.rating;

import android.content.SharedPreferences;

import app.rating.model.RatingState;
import text.format.DateFormats;

import java.util.Date;

import org.json.JSONException;

/**
 * Handles persistent storage for rating data.
 */
public class RatingPrefsStore {

    //region Methods

    /**
     * Persists the provided rating state in shared preferences.
     *
     * @param prefs       App prefs.
     * @param ratingState State to persist.
     */
    public void save( SharedPreferences prefs, RatingState ratingState ) {
        // The keys must match those read in load. A null start date is stored as null and reads
        // back as null. apply() writes in the background, so the in-memory state stays the one to
        // read from.
        prefs.edit()
             .putString( "com.dortevik.ratings.prefs.last_rated", ratingState.getLastRatedVersion() )
             .putString( "com.dortevik.ratings.prefs.start_date", ( ratingState.startDate == null ) ?
                                                          null :
                                                          DateFormats.formatIso( ratingState.startDate ) )
             .putInt( "com.dortevik.ratings.prefs.request_count_for_version", ratingState.versionRequestCount )
             .putInt( "com.dortevik.ratings.prefs.request_count_total", ratingState.totalRequestCount )
             .putInt( "com.dortevik.ratings.prefs.event_count", ratingState.eventCount )
             .apply();
    } //end save method

    /**
     * Converts the provided prefs map into business-logic friendly data.
     *
     * @param prefs App prefs.
     * @return Rating state.
     */
    public RatingState load( SharedPreferences prefs ) {
        // Missing keys leave the defaults: null version, null start date and zero for all three
        // counters.
        RatingState state = new RatingState();

        // Fields are read in order. If parsing the date throws, the version is already set but all
        // three counters stay at zero.
        try {

            //get the requested versions and other data points related to rating
            state.lastRatedVersion = prefs.getString( "com.dortevik.ratings.prefs.last_rated",
                                                      null );
            final String isoDate = prefs.getString( "com.dortevik.ratings.prefs.start_date", null );
            state.startDate = ( isoDate == null ) ? null : DateFormats.parseDate( isoDate );
            state.versionRequestCount = prefs.getInt( "com.dortevik.ratings.prefs.request_count_for_version",
                                                      0 );
            state.totalRequestCount = prefs.getInt( "com.dortevik.ratings.prefs.request_count_total",
                                                    0 );
            state.eventCount = prefs.getInt( "com.dortevik.ratings.prefs.event_count", 0 );

        } catch ( JSONException e ) {
            //return the state as loaded so far
        } //end try-catch statement

        // May be partly filled when the date could not be parsed.
        return state;
    } //end load method
    //endregion

} //end RatingPrefsStore
