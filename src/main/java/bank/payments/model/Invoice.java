package bank.payments.model;

import bank.payments.network.BucketEntry;
import bank.payments.network.ConfigState;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * All fields are public and mutable. amountDue starts at zero rather than null, while the dates
 * and the linked transfer and account may stay null.
 */
public class Invoice implements Serializable {

    public String invoiceNumber;

    /**
     * issuer of bill
     */
    public String vendor;

    /**
     * currency code
     */
    public String currency;

    /**
     * Biller code
     */
    public String billerCode;

    public String accountRef;

    public Transfer transfer;

    public Account account;

    public String reference;

    /**
     * A date when bill should be paid
     */
    public Date dueDate;

    public Date paidDate;

    /**
     * A description of bill
     */
    public String description;

    public boolean paid;
    public boolean overdue;
    public boolean editable;

    /**
     * Amount which needs to be paid
     */
    public BigDecimal amountDue = BigDecimal.ZERO;

    /**
     * A name of biller
     */
    public String payee;

    /**
     * To which financial category this invoice belongs.
     */
    public String category;
    public String memo;
    public BucketEntry networkInfo;
    public ConfigState network;
    public InvoiceStatus status;

    public void setNetwork(final ConfigState network) {
        this.network = network;
    }

    /**
     * Nothing in this class derives these statuses from the paid or overdue flags.
     */
    public enum InvoiceStatus {
        PENDING, COMPLETE, FAILED, HOLD;
    }

}
