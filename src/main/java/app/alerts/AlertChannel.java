package app.alerts;

/**
 * A notification delivery mechanism for a {@link Alert alert}.
 */
public enum AlertChannel
{
    /** Email delivery. */
    EMAIL,

    /** SMS delivery. */
    SMS,

    /** Push notification for a mobile app. */
    PUSH,
}
