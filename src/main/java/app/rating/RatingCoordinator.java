package app.rating;

import app.rating.model.RatingStatus;

/**
 * Binds a rating sink to a rating prompter.
 */
public class RatingCoordinator {

    //region Variables
    public final RatingEventSink eventSink;
    public final RatingPrompter  prompter;
    //endregion

    public RatingCoordinator( RatingEventSink eventSink, RatingPrompter prompter ) {
        this.eventSink = eventSink;
        this.prompter = prompter;

        //subscribe the prompter to the rating status
        ( (RatingEventHandler) this.eventSink ).statusSubject.subscribe( status -> {

            //if a rating is needed
            if ( status == RatingStatus.STATUS_RATING_NEEDED ) {

                //prompt the user
                ( (RatingPromptPresenter) this.prompter ).prompt();

            } //end if statement

        } );

        //subscribe to prompter's events
        ( (RatingPromptPresenter) prompter ).eventSubject.subscribe( event -> {

            //handle the new event
            ( (RatingEventHandler) this.eventSink ).handleEvent( event );

        } );

    } //end RatingCoordinator method

} //end RatingCoordinator class
