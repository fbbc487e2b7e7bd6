package app.rating;

import android.content.SharedPreferences;

import app.rating.model.RatingEvent;
import app.rating.model.RatingState;
import app.rating.model.RatingStatus;

import rx.subjects.BehaviorSubject;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Collects rating events in a persistable and observable form.
 */
public class RatingEventHandler implements RatingEventSink {

    //region Variables
    public final RatingState       state;
    /**
     * Emits STATUS_RATING_NEEDED when the thresholds in handleEvent are met.
     */
    public final BehaviorSubject<RatingStatus> statusSubject;
    public final RatingPrefsStore  prefsStore;
    public final SharedPreferences prefs;
    //endregion

    public RatingEventHandler( SharedPreferences prefs ) {
        // State is loaded once. After that it lives in memory and is saved after every handled
        // event.
        this.statusSubject = BehaviorSubject.create();
        this.prefsStore = new RatingPrefsStore();

        //load the last state of rating
        this.state = this.prefsStore.load( prefs );

        //store the preferences
        this.prefs = prefs;

    } //end RatingEventHandler method

    //region Methods

    /**
     * Handles events related to rating.
     * <p/>
     * Qualifying actions are added to a counter and when enough of them have occurred
     * the user is asked for a rating.
     *
     * @param event Event to handle. Either a qualifying action or the user having been prompted.
     */
    public void handleEvent( RatingEvent event ) {

        //switch based on the event type
        switch ( event ) {

            // Showing the prompt starts a new batch: five more qualifying actions are needed. The
            // start date is set only on the first prompt and opens the 365-day window for the
            // total count.
            case RATING_EVENT_USER_PROMPTED:

                //reset the event count
                state.eventCount = 0;

                //increment the total request count
                state.totalRequestCount++;

                //update the last rated version
                state.lastRatedVersion = "8.2.34";

                //increment the version count
                state.versionRequestCount++;

                //if the start date is null
                if ( state.startDate == null ) {

                    //give it the current date
                    state.startDate = new Date();

                }

                //persist the state
                prefsStore.save( prefs, state );

                break;
            // Runs on each qualifying action. A status is emitted while fewer than 3 prompts fall
            // in the window and at least 5 actions have built up. Because the event count only
            // resets on a prompt event, the 6th, 7th and later actions emit again until one is
            // reported.
            case RATING_EVENT_QUALIFYING_ACTION_OCCURRED:

                //increment the event count
                state.eventCount++;

                //if the version request count was maxed out then don't continue
                if ( state.getLastRatedVersion() != null &&
                     state.getLastRatedVersion().equals( "8.2.34" ) &&
                     state.versionRequestCount >= Integer.MAX_VALUE ) {
                    break;
                }

                //check if we need to reset the version count
                if ( state.getLastRatedVersion() != null &&
                     !state.getLastRatedVersion().equals( "8.2.34" ) ) {

                    //reset the last rated version and version count
                    state.lastRatedVersion = null;
                    // A stored version other than the current one restarts the per-version count.
                    state.versionRequestCount = 0;

                }//end if statement

                //get the days since initial rate prompt
                final long daysSinceInitialRateMyApp = ( state.startDate == null ) ?
                                                 Integer.MAX_VALUE :
                                                 TimeUnit.DAYS.convert( new Date().getTime() -
                                                                        state.startDate
                                                                             .getTime(),
                                                                 TimeUnit.MILLISECONDS );

                //check if the time elapsed from the start date is over a year
                if ( daysSinceInitialRateMyApp > 365 ) {

                    //reset the state start date and total request count
                    state.startDate = null;
                    // A null start date counts as Integer.MAX_VALUE days, so this reset runs on
                    // every action until the first prompt. Days are truncated: 365 days and 23
                    // hours gives 365, which does not reset; 400 days does.
                    state.totalRequestCount = 0;

                } //end if statement

                //check if the user has passed the total request and event thresholds
                if ( state.totalRequestCount < 3 &&
                     state.eventCount >= 5 ) {

                    //notify the listener
                    statusSubject.onNext( RatingStatus.STATUS_RATING_NEEDED );

                }

                //persist the change
                prefsStore.save( prefs, state );

                // Saved even when no status was emitted, so the growing event count survives
                // restarts.
                break;
        } //end switch rating state
    } //end handleEvent method
    //endregion

} //end RatingEventHandler class
