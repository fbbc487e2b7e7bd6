/*
 * Models an alert message with its placement, view and click counters, and read, dismissed and
 * closed flags, and picks its string form from the trigger.
 */
package app.payments.model.alerts;

import java.io.Serializable;

public class Alert implements Serializable {

    public enum Screen {
        SIDEBAR,
        PRE_LOGIN,
        FEATURE_SPECIFIC,
        UNKNOWN
    }

    public enum Placement {
        ACCOUNTS,
        MAIN_OPTIONS,
        BANNER,
        SIDEBAR,
        TRANSFERS,
        RDC,
        FULL_P2P,
        BILL_PAY,
        PICTURE_PAY,
        A2A,
        C2C,
        INTERNALP2P,
        CARDS,
        BUSINESS,
        APPROVALS,
        UNKNOWN
    }

    public enum Trigger {
        DEFAULT,
        UPDATE_COUNTERS,
        DO_NOT_SHOW_AGAIN
    }

    public int messageId;
    public String type;
    public String title;
    public String body;
    public Placement placement;
    public int viewCount;
    public int clickCount;
    public Trigger trigger;
    public boolean read, dismissed, closed;

    @Override
    public String toString() {
        // Switching on a null trigger throws NullPointerException. UPDATE_COUNTERS builds a
        // JSON-shaped string, so messageId 7, viewCount 2 and clickCount 1 give {"message_id": 7,
        // "view_count": 2, "click_count": 1}; DO_NOT_SHOW_AGAIN reports only the id and the closed
        // flag.
        switch(trigger) {
            case DEFAULT:
                // DEFAULT falls back to Object's class-and-hash string.
                return super.toString();
            case UPDATE_COUNTERS:
                return "{\"message_id\": " + messageId + ", \"view_count\": " + viewCount + ", \"click_count\": " + clickCount + "}";
            case DO_NOT_SHOW_AGAIN:
                return "{\"message_id\": " + messageId + ", \"is_closed\": " + closed + "}";
            default:
                return "{ error }";
        }
    }
}
