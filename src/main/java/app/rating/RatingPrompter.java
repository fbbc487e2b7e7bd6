package app.rating;

/**
 * Manages the display of the rating prompt to the user.
 */
public interface RatingPrompter {
}
