/*
 * Holds a payer's name, contact details and postal address as final fields, copied from a
 * PayerBuilder when build is called. builder() returns a PayerBuilder typed as the empty
 * PayerStart marker, so callers cast it to set the public fields, as the parser does. enabled is
 * the only mutable field and the constructor never sets it, so it starts false.
 */
package app.payments.model.payment;

import java.io.Serializable;

import bank.payments.address.PostalAddress;

public class Payer implements Serializable {
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String phone;
    public final PostalAddress address;
    public boolean enabled;

    /**
     * Package-private, so code outside this package obtains a Payer only through
     * PayerBuilder.build.
     */
    Payer(PayerBuilder builder) {
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.email = builder.email;
        this.phone = builder.phone;
        this.address = builder.address;
    }

    public static PayerStart builder() {
        return new PayerBuilder();
    }

    public interface PayerAddressStep extends Serializable {
    }

    public interface PayerContactStep extends Serializable {
    }

    public interface PayerFinalStep extends Serializable {
    }

    public interface PayerPhoneStep extends Serializable {
    }

    public interface PayerStart extends Serializable {
    }

    public interface PayerNameStep extends Serializable {
    }

    public static class PayerBuilder implements PayerStart, PayerNameStep, PayerContactStep, PayerPhoneStep, PayerFinalStep, PayerAddressStep {
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public PostalAddress address;

        public Payer build() {
            return new Payer(this);
        }
    }
}
