package app.rating.model;

/**
 * Events that are related to rating prompting.
 */
public enum RatingEvent {

    /**
     * The user was shown a prompt.
     */
    RATING_EVENT_USER_PROMPTED,

    /**
     * A qualifying action occurred within the app; on multiple
     * occurrences it triggers a rating request.
     */
    RATING_EVENT_QUALIFYING_ACTION_OCCURRED
} //end RatingEvent enum
