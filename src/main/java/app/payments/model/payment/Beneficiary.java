/*
 * Immutable beneficiary record built from a mutable BeneficiaryBuilder, whose public fields the
 * constructor copies one to one into final fields. The builder implements every empty step
 * interface, so a single builder instance can be typed as any step. Of these interfaces,
 * AddressStep alone does not extend Serializable, yet the builder is still serializable through
 * the others.
 */
package app.payments.model.payment;

import bank.payments.address.PostalAddress;

import java.io.Serializable;

public class Beneficiary implements Serializable {

    public interface StartStep extends Serializable {

    }

    public interface IdStep extends Serializable {

    }

    public interface FirstNameStep extends Serializable {

    }

    public interface LastNameStep extends Serializable {

    }

    public interface NicknameStep extends Serializable {

    }

    public interface EmailStep extends Serializable {

    }

    public interface AddressStep {

    }

    public interface FinalStep extends Serializable {

    }

    public final String id;

    public final String firstName;

    public final String lastName;

    public final String nickname;

    public final String email;

    public final String phone;

    public final PostalAddress address;

    /**
     * Takes the builder's values at call time, so later changes to the builder's fields do not
     * affect this instance; the PostalAddress object, though, is shared by reference.
     */
    public Beneficiary(final BeneficiaryBuilder builder) {
        this.id = builder.id;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.nickname = builder.nickname;
        this.email = builder.email;
        this.phone = builder.phone;
        this.address = builder.address;
    }

    public static class BeneficiaryBuilder implements StartStep, IdStep, FirstNameStep, LastNameStep, NicknameStep, EmailStep, AddressStep, FinalStep {

        public String pendingId;

        public String id;

        public String firstName;

        public String lastName;

        public String nickname;

        public String email;

        public String phone;

        public PostalAddress address;

        public BeneficiaryBuilder() {
            //do nothing
        }

    }

}
