package app.alerts;

/**
 * The kinds of alerts a user can set up. The value is sent to the server as the alert type.
 */
public enum AlertType {
    ACCOUNT("account"),
    CARD("card"),
    BILLPAY("billpay"),
    SECURITY("security");

    public final String value;

    AlertType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The alert type carried by each alert of this kind.
     */
    public String getNote() {
        return value;
    }
}
