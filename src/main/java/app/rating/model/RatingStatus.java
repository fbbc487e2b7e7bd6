package app.rating.model;

/**
 * Describes the current rating status of the app.
 */
public enum RatingStatus {

    /**
     * Status indicating the app should display a prompt for user feedback.
     */
    STATUS_RATING_NEEDED
} //end RatingStatus enum
