/*
 * Immutable transaction record built from a mutable Builder. EntryType marks a debit or credit
 * entry, and both its Identifier and its name come from the label. builder() starts at AmountStep;
 * withReference clears any type and returns the builder as TypeStep, and build copies the fields
 * into a Transaction.
 */
package app.payments.model.payment;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

import java.io.Serializable;
import java.util.Date;

public class Transaction implements Serializable {

    public interface AmountStep extends Serializable {

    }

    public interface DateStep extends Serializable {

    }

    public interface TypeStep extends Serializable {

    }

    public enum EntryType implements Named {

        DEBIT("Debit"),
        CREDIT("Credit");

        public final String label;

        EntryType(final String label) {
            this.label = label;
        }

        @Override
        public Identifier getId() {
            // Makes a new Identifier on each call instead of storing one.
            return new Identifier(label);
        }

        @Override
        public String getName() {
            return label;
        }
    }

    public final String name;

    public final String number;

    public final Date date;

    public final String reference;

    public final EntryType type;

    public final String memo;

    public final String description;

    public final String category;

    public Transaction(final Builder builder) {
        this.name = builder.name;
        this.number = builder.number;
        this.type = builder.type;
        this.date = builder.date;
        // A set type takes precedence: reference becomes the type's label, so CREDIT gives
        // "Credit". builder.reference is used only when type is null, which withReference ensures.
        this.reference = type != null ? type.getName() : builder.reference;
        this.description = builder.description;
        this.memo = builder.memo;
        this.category = builder.category;
    }

    public static AmountStep builder() {
        return new Builder();
    }

    public String getDescription() {
        return description;
    }

    public static class Builder implements AmountStep, DateStep, TypeStep {

        public String name;
        public String number;
        public EntryType type;
        public Date date;
        public String reference;
        public String description;
        public String memo;
        public String category;

        public Builder() {

        }

        /**
         * Clearing type here keeps the explicit reference from being replaced by a type label in
         * the constructor.
         */
        public TypeStep withReference(final String reference) {
            this.type = null;
            this.reference = reference;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
