/*
 * Sorts originating ids by whether they allow ACH or wire use, and restricts payment options to
 * match. The constructor computes achEnabled and wireEnabled once, from whether any id has the
 * matching switch. filterPaymentOptions then drops the wire or ACH options that no id can send,
 * and payeesForType returns the ids usable for a payment method. The rx pipelines run
 * synchronously through toBlocking.
 */
package app.users;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentGroups {
    public List<OriginatingId> payees;

    public boolean achEnabled;
    public boolean wireEnabled;

    public PaymentGroups(List<OriginatingId> originatingIds) {
        // A null list becomes an empty one, so both flags end up false and later filters see no
        // ids.
        payees = originatingIds == null ? Collections.<OriginatingId>emptyList() : originatingIds;

        rx.Single achIds = rx.Observable.from(payees)
                .filter(AchUseFunction.INSTANCE)
                .toList()
                .toSingle();
        // True when at least one id has achUseEnabled; the wire flag below is computed the same
        // way.
        achEnabled = !((List<?>) achIds.toBlocking().value()).isEmpty();

        rx.Single wireIds = rx.Observable.from(payees)
                .filter(WireUseFunction.INSTANCE)
                .toList()
                .toSingle();
        wireEnabled = !((List<?>) wireIds.toBlocking().value()).isEmpty();


    }

    public List<PaymentOption> filterPaymentOptions(List<PaymentOption> options) {
        // Works on a copy, so the caller's list is not changed, and every option's optionId must
        // be non-null. For example, options ACH, Wire and Check with only ACH-enabled ids leave
        // ACH and Check.
        List<PaymentOption> resultOptions = new ArrayList<>(options);

        if (!wireEnabled) {
            rx.Single filtered =
                    rx.Observable.from(resultOptions)
                            .filter(paymentOption -> !((PaymentOption) paymentOption).optionId.value.equals("Wire") &&
                                    !((PaymentOption) paymentOption).optionId.value.equals("I_Wire"))
                            .toList()
                            .toSingle();
            resultOptions = (List<PaymentOption>) filtered.toBlocking().value();
        }

        if (!achEnabled) {
            rx.Single filtered =
                    rx.Observable.from(resultOptions)
                            .filter(paymentOption -> !((PaymentOption) paymentOption).optionId.value.equals("ACH") &&
                                    !((PaymentOption) paymentOption).optionId.value.equals("ACH_BATCH"))
                            .toList()
                            .toSingle();
            resultOptions = (List<PaymentOption>) filtered.toBlocking().value();
        }

        return resultOptions;
    }

    public List<OriginatingId> payeesForType(String paymentMethod) {
        if (paymentMethod == null) {
            return Collections.emptyList();
        }

        // ACH and ACH_BATCH share the ACH-enabled ids, and Wire and I_Wire share the wire-enabled
        // ids. Any other method gets an empty list.
        switch (paymentMethod) {
            case "ACH_BATCH":
            case "ACH":
                rx.Single achIds = rx.Observable.from(payees)
                        .filter(AchUseFunction.INSTANCE)
                        .toList()
                        .toSingle();
                return (List<OriginatingId>) achIds.toBlocking().value();
            case "Wire":
            case "I_Wire":
                rx.Single wireIds = rx.Observable.from(payees)
                        .filter(WireUseFunction.INSTANCE)
                        .toList()
                        .toSingle();
                return (List<OriginatingId>) wireIds.toBlocking().value();
        }

        return Collections.emptyList();
    }
}
