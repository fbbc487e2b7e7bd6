/*
 * Serializable labelled option with required and selected flags; its text form is the label.
 */
package bank.payments.model;

import java.io.Serializable;

public class SelectableOption implements Serializable {
    public String label;

    public boolean required;
    public boolean selected;

    @Override
    public String toString() {
        return label;
    }
}
