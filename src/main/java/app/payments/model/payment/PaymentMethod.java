/*
 * Enumerates payment methods as Named constants whose Identifier wraps a lowercase code. SUPPORTED
 * lists ACH, RDC and CC, and BY_NAME maps each code to its constant.
 */
package app.payments.model.payment;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public enum PaymentMethod implements Named {
    ACH("ach"), RDC("rdc"), CC("cc"), RECURRING_CC("recurring_cc"), RECURRING_ACH("recurring_ach"),
    UNKNOWN("unknown");

    public static final List<PaymentMethod> SUPPORTED = Arrays.asList(new PaymentMethod[] {
            PaymentMethod.ACH, PaymentMethod.RDC, PaymentMethod.CC });

    public static final Map<String, PaymentMethod> BY_NAME;

    static {
        // Keys are the lowercased id text, so "recurring_ach" maps to RECURRING_ACH while a lookup
        // with "ACH" finds nothing; callers must lowercase their key first. The map is wrapped
        // unmodifiable.
        final Map<String, PaymentMethod> map = new HashMap<>(3);
        for (PaymentMethod e : values()) {
            map.put(e.id.value.toLowerCase(Locale.US), e);
        }
        BY_NAME = Collections.unmodifiableMap(map);
    }

    public Identifier id;

    public String displayName;

    PaymentMethod(String paymentType) {
        this.id = new Identifier(paymentType);
    }

    @Override
    public Identifier getId() {
        return id;
    }

    @Override
    public String getName() {
        // Returns an empty string while displayName is null, so getName never returns null.
        return displayName != null? displayName : "";
    }
}
