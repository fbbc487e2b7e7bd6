package app.users;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentGroups {
    public List<OriginatingId> payees;

    public boolean achEnabled;
    public boolean wireEnabled;

    public PaymentGroups(List<OriginatingId> originatingIds) {
        // A null list becomes an empty list, so the later chains never receive null.
        payees = originatingIds == null ? Collections.<OriginatingId>emptyList() : originatingIds;

        h.i achIds = h.e_2.a(payees)
                .f(AchUseFunction.INSTANCE)
                .l()
                .m();
        // achEnabled is true only when the chain built with AchUseFunction yields a non-empty
        // list.
        achEnabled = !((List<?>) new h.u.a_2<>(achIds).a()).isEmpty();

        h.i wireIds = h.e_2.a(payees)
                .f(WireUseFunction.INSTANCE)
                .l()
                .m();
        // wireEnabled follows the same rule, using WireUseFunction.
        wireEnabled = !((List<?>) new h.u.a_2<>(wireIds).a()).isEmpty();


    }

    public List<PaymentOption> filterPaymentOptions(List<PaymentOption> options) {
        // Works on a copy, so the caller's list is never reassigned; options must be non-null.
        List<PaymentOption> resultOptions = new ArrayList<>(options);

        if (!wireEnabled) {
            h.i filtered =
                    h.e_2.a(resultOptions)
                            .f(paymentOption -> !((PaymentOption) paymentOption).optionId.value.equals("Wire") &&
                                    !((PaymentOption) paymentOption).optionId.value.equals("I_Wire"))
                            .l()
                            .m();
            resultOptions = (List<PaymentOption>) new h.u.a_2<>(filtered).a();
        }

        if (!achEnabled) {
            h.i filtered =
                    h.e_2.a(resultOptions)
                            .f(paymentOption -> !((PaymentOption) paymentOption).optionId.value.equals("ACH") &&
                                    !((PaymentOption) paymentOption).optionId.value.equals("ACH_BATCH"))
                            .l()
                            .m();
            resultOptions = (List<PaymentOption>) new h.u.a_2<>(filtered).a();
        }

        return resultOptions;
    }

    public List<OriginatingId> payeesForType(String paymentMethod) {
        if (paymentMethod == null) {
            return Collections.emptyList();
        }

        // Matching is case-sensitive. Any method other than the four listed returns an empty list.
        switch (paymentMethod) {
            case "ACH_BATCH":
            case "ACH":
                h.i achIds = h.e_2.a(payees)
                        .f(AchUseFunction.INSTANCE)
                        .l()
                        .m();
                return (List<OriginatingId>) new h.u.a_2<>(achIds).a();
            case "Wire":
            case "I_Wire":
                h.i wireIds = h.e_2.a(payees)
                        .f(WireUseFunction.INSTANCE)
                        .l()
                        .m();
                return (List<OriginatingId>) new h.u.a_2<>(wireIds).a();
        }

        return Collections.emptyList();
    }
}
