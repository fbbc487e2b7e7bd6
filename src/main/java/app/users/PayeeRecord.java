/*
 * Serializable payee record that either describes a single payee (account, routing, address and
 * contact fields) or wraps a Batch. The Batch constructor marks the record as a batch and copies
 * the batch's description and batchId. The no-argument constructor leaves every field at its
 * default.
 */
package app.users;

import java.io.Serializable;

public class PayeeRecord implements Serializable {
    public boolean isBatch = false;
    public Batch payee;

    public String payeeId;
    public String achCategory;
    public String achPurpose;
    public String businessId;
    public String accountNumber;
    public String routingNumber;
    public String name;
    public String description;
    public String label;

    public String code;
    public String memo;
    public String batchId;

    public String referenceId;
    public boolean isDeleted;
    public boolean isVerified;
    public boolean isActive;

    public Option intermediateBank;
    public BankAddress receivingBank;

    public BankAddress address;
    public String city;
    public String state;
    public String postalCode;
    public String street1;
    public String street2;
    public String accountType;
    public String type;
    public boolean ach;
    public boolean wire;
    public boolean foreign;
    public String phone;
    public String email;

    /**
     * payee must be non-null, since its fields are read here.
     */
    public PayeeRecord(Batch payee) {
        this.payee = payee;
        isBatch = true;
        this.description = payee.description;
        this.batchId = payee.batchId;
    }

    public PayeeRecord() {

    }
}
