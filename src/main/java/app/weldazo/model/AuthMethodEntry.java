package app.weldazo.model;

/**
 * Entry for a hard token authentication method.
 */
public class AuthMethodEntry {

    /**
     * Neither the method nor the label is checked for null.
     */
    public final AuthMethodItem method;
    public final String         label;

    public AuthMethodEntry(AuthMethodItem method, String label) {
        this.method = method;
        this.label = label;
    }

}
