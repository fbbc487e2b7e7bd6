/*
 * Describes an option as a label and a value; SimpleOptionItem is a serializable holder whose
 * public fields back both getters directly.
 */
package app.payments.model;

import java.io.Serializable;

public interface OptionItem {
    CharSequence getLabel();
    CharSequence getValue();

    class SimpleOptionItem implements OptionItem, Serializable {

        public CharSequence label;
        public CharSequence value;

        @Override
        public CharSequence getLabel() {
            return label;
        }

        @Override
        public CharSequence getValue() {
            return value;
        }
    }
}
