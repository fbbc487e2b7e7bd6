/*
 * Two delivery methods, each carrying a code string equal to its constant name.
 */
package app.payments.model.transfer;

import java.io.Serializable;

public enum DeliveryMethod implements Serializable {
    STANDARD("STANDARD"),
    EXPRESS("EXPRESS");

    public String code;

    DeliveryMethod(String code) {
        this.code = code;
    }
}
