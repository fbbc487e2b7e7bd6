/*
 * Serializable record of one transfer request, covering amount, fee and currency, delivery method,
 * status, audit dates and users, payee and bank account details, source and contact, and
 * recurrence fields. Only memo, amount and editable have setters; every other field is written
 * directly.
 */
package app.payments.model.transfer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class TransferRequest implements Serializable {
    public int sequence;
    public int count;
    public String countText;
    public String referenceCode;
    /**
     * amount and fee use BigDecimal, so money values keep an exact decimal scale.
     */
    public BigDecimal amount;
    public String currency;
    public BigDecimal fee;
    public DeliveryMethod deliveryMethod;
    public String status;
    public String statusMessage;
    public String note;
    public String memo;
    public Date createdDate;
    public Date updatedDate;
    public Date startDate;
    public String createdBy;
    public String updatedBy;

    public String payeeId;
    public String destinationAccount;

    public String payeeName;
    public String bankName;
    public String accountNumber;
    public String routingNumber;
    public Contact sourceAccount;
    public Contact contact;

    public boolean editable;

    public boolean recurring;
    public String reference;
    public String frequency;
    public String frequencyName;

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
