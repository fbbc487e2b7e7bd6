package app.users;

import java.io.Serializable;

public class PayeeRecord implements Serializable {
    public boolean isBatch = false;
    public Batch payee;

    public String payeeId;
    public String category;
    public String accountNumber;
    public String routingNumber;
    public String name;
    public String description;
    public String label;

    public String code;
    public String memo;
    public String batchId;

    public String reference;
    public boolean isDeleted;
    public boolean isVerified;
    public boolean isActive;

    public Option option;

    public Address2 address;
    public String city;
    public String state;
    public String zip;
    public String phone;
    public String email;

    /**
     * Marks the record as a batch and copies description and batchId from it; payee must be
     * non-null. The no-argument constructor leaves isBatch false.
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
