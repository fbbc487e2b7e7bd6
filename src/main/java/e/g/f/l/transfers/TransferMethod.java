package e.g.f.l.transfers;

import bank.payments.schedule.Named;
import e.g.f.l.ids.Identifier;

/**
 * Indicates what methods are supported
 *
 */
public enum TransferMethod implements Named {
    /** Email address */
    EMAIL("Email"),

    /** Phone number */
    PHONE("MobilePhone");

    /** The display name */
    public String displayName;

    /** The label */
    public final String label;

    /**
     * Instantiates a transfer method
     *
     * @param label
     *            The label associated with the type - EMAIL and PHONE
     */

    TransferMethod(String label) {
        // label is the value compared with "transfermethod" in transfer JSON and used as the
        // Identifier value.
        this.label = label;
    }

    @Override
    public String toString() {
        // displayName is null until setDisplayName is called. Every user of this constant shares
        // it.
        return displayName;
    }

    /**
     * Sets the display name
     *
     * @param displayName
     *            The display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gets the identifier
     *
     * @return The identifier
     */
    @Override
    public Identifier getId() {
        // Returns a new Identifier on each call; these compare equal by value.
        return new Identifier(label);
    }

    /**
     * Gets the human readable for display
     *
     * @return The human readable name
     */
    @Override
    public String getName() {
        return displayName;
    }
}
