package app.rating;

/**
 * Accepts events related to rating.
 */
public interface RatingEventSink {
}
