/*
 * Models one payment: the payer, the Bill paid, amount, dates, recurrence and source details for
 * the chosen PaymentMethod. The final fields are copied once from a PaymentBuilder, whose use*
 * methods set the type. ready, invoiceImage, scheduled and status stay writable after build.
 * toBuilder copies the final fields into a new builder so a changed copy can be built. The step
 * interfaces declare no methods, and PaymentBuilder implements every one.
 */
package app.payments.model.payment;

import bank.payments.schedule.FrequencySchedule;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Payment implements Serializable {
    public final Payer payer;
    public final Bill payee;
    public final PaymentMethod type;
    public final BigDecimal amount;
    public final String memo;
    public final Date paymentDate;
    public final FrequencySchedule recurrence;
    public final String fromAlias;
    public final String fromAccountId;
    public final String fromRoutingNumber;
    public final String checkImageFront;
    public final String fromCheckAlias;
    public final String payeeName;
    public final Transaction card;
    public final String methodName;
    public final String paymentId;
    public boolean ready;
    public String invoiceImage;
    public boolean scheduled;
    public String status;

    Payment(PaymentBuilder builder) {
        this.payer = builder.payer;
        this.payee = builder.payee;
        this.payeeName = builder.payeeName;
        this.type = builder.type;
        // For example, after useAch the name comes from PaymentMethod.ACH.getName() and any
        // builder.methodName is ignored; only a null or UNKNOWN type keeps builder.methodName.
        this.methodName = this.type != PaymentMethod.UNKNOWN && this.type != null ? this.type.getName() : builder.methodName;
        this.amount = builder.amount;
        this.memo = builder.memo;
        this.paymentDate = builder.paymentDate;
        Date submittedDate = builder.submittedDate;
        this.recurrence = builder.recurrence;
        this.fromAlias = builder.fromAlias;
        this.fromAccountId = builder.fromAccountId;
        this.fromRoutingNumber = builder.fromRoutingNumber;
        this.fromCheckAlias = builder.fromCheckAlias;
        this.card = builder.card;
        this.checkImageFront = builder.checkImageFront;
        this.invoiceImage = builder.invoiceImage;
        this.paymentId = builder.paymentId;
    }

    /**
     * Returns false until ready is set, which nothing in this class does. Otherwise the result
     * depends on the type's ordinal, 1 or 5, so reordering or inserting PaymentMethod constants
     * changes which types count as editable. A null type reaching this line throws
     * NullPointerException.
     */
    public boolean isEditable() {
        if (!this.ready) {
            return false;
        }
        int i = type.ordinal();
        return !(i == 1 || i == 5);
    }

    /**
     * ready, scheduled and status have no builder fields, so a Payment built from the result
     * starts with ready and scheduled false and status null. The Payer, Bill, Transaction and
     * schedule references are shared with this Payment rather than copied. The copied methodName
     * is recomputed from type by the constructor for any known type.
     */
    public PaymentBuilder toBuilder() {
        PaymentBuilder builder = new PaymentBuilder();
        builder.card = this.card;
        builder.type = this.type;
        builder.recurrence = this.recurrence;
        builder.checkImageFront = this.checkImageFront;
        builder.invoiceImage = this.invoiceImage;
        builder.fromAlias = this.fromAlias;
        builder.fromAccountId = this.fromAccountId;
        builder.fromRoutingNumber = this.fromRoutingNumber;
        builder.fromCheckAlias = this.fromCheckAlias;
        builder.amount = this.amount;
        builder.payer = this.payer;
        builder.memo = this.memo;
        builder.methodName = this.methodName;
        builder.paymentDate = this.paymentDate;
        builder.paymentId = this.paymentId;
        builder.payeeName = this.payeeName;
        builder.payee = this.payee;
        return builder;
    }

    /**
     * Returns a fresh PaymentBuilder typed as the empty BuilderStart marker; cast it to
     * PaymentBuilder to set fields.
     */
    public static BuilderStart builder() {
        return new PaymentBuilder();
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    /**
     * Holds the type's name for known types, or the raw method string stored for an UNKNOWN or
     * null type.
     */
    public String getTypeName() {
        return this.methodName;
    }

    /**
     * A mutable holder for every Payment field plus submittedDate. The fields are public and may
     * be set in any order, and build does not check that any of them are filled.
     */
    public static class PaymentBuilder implements BuilderStart, PayerStep, PayeeStep, PayeeNameStep, PaymentStage, Finalizable, MemoStep, DateStep, AchStep, FrequencyStep, CardStep, PaymentStep, CreditCardStep, RemoteDepositStep, PaymentOptionStep, Payee, TerminalStep {
        public PaymentMethod type;
        public String methodName;
        public BigDecimal amount;
        public String memo;
        public Date paymentDate;
        public Date submittedDate;
        public FrequencySchedule recurrence;
        public String fromAlias;
        public String fromAccountId;
        public String checkImageFront;
        public String fromRoutingNumber;
        public String fromCheckAlias;
        public String invoiceImage;
        public Payer payer;
        public String payeeName;
        public Bill payee;
        public String paymentId;
        public Transaction card;

        /**
         * The setters return this typed as an empty step interface, so chaining further calls
         * needs a cast back to PaymentBuilder.
         */
        public PayeeStep setPayee(Bill payee) {
            this.payee = payee;
            return this;
        }

        public PayerStep setPayer (Payer payer) {
            this.payer = payer;
            return this;
        }

        public PayeeNameStep setPayeeName(String name) {
            this.payeeName = name;
            return this;
        }

        public Payment build() {
            return new Payment(this);
        }

        public String getFromAlias() { return fromAlias; }

        public String getFromAccountId() { return fromAccountId; }

        public String getFromCheckAlias() { return fromCheckAlias; }

        public String getInvoiceImage() { return invoiceImage; }

        public String getCheckImageFront() { return checkImageFront; }

        public String getFromRoutingNumber() { return fromRoutingNumber; }

        /**
         * Each use* method only sets type and returns this, so calling several leaves the type of
         * the last call.
         */
        public AchStep useAch() {
            this.type = PaymentMethod.ACH;
            return this;
        }

        public CreditCardStep useCreditCard() {
            this.type = PaymentMethod.CC;
            return this;
        }

        public RemoteDepositStep useRemoteDeposit() {
            this.type = PaymentMethod.RDC;
            return this;
        }

        public AchStep useRecurringAch() {
            this.type = PaymentMethod.RECURRING_ACH;
            return this;
        }

        public CreditCardStep useRecurringCreditCard() {
            this.type = PaymentMethod.RECURRING_CC;
            return this;
        }
    }

    /**
     * An empty marker, like the interfaces after it; it constrains nothing because PaymentBuilder
     * implements all of them.
     */
    public interface CreditCardStep extends Serializable {
    }

    public interface CardStep extends Serializable {
    }

    public interface PaymentOptionStep extends Serializable {
    }

    public interface AchStep extends Serializable {
    }

    public interface FrequencyStep extends Serializable {
    }

    public interface TerminalStep extends Serializable {
    }

    public interface BuilderStart extends Serializable {
    }

    public interface PayerStep extends Serializable {
    }

    public interface PayeeStep extends Serializable {
    }

    public interface PayeeNameStep extends Serializable {
    }

    public interface RemoteDepositStep extends Serializable {
    }

    public interface Finalizable extends Serializable {
    }

    public interface MemoStep extends Serializable {
    }

    public interface DateStep extends Serializable {
    }

    public interface PaymentStep extends Serializable {
    }

    public interface Payee extends Serializable {
    }

    /**
     * Extends Finalizable, so any PaymentStage is also a Finalizable, yet it still adds no
     * methods.
     */
    public interface PaymentStage extends Finalizable {
    }
}
