/*
 * Serializable line item of a batch: schedule and payee ids, origin, amounts, credit flag, account
 * and address details, and a selected flag that starts false. The setters only assign fields, and
 * toString renders four of them in a JSON-like form.
 */
package app.users;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentItem implements Serializable {

    public String scheduleId;
    public String scheduleName;
    public String payeeId;
    public String name;
    public String originId;
    public String originName;
    public String referenceId;
    public String memo;

    public BigDecimal amount;
    /**
     * amount, displayAmount and originalAmount are separate fields; only amount appears in
     * toString.
     */
    public BigDecimal displayAmount;
    public BigDecimal originalAmount;
    public boolean held;

    public boolean credit;
    public BigDecimal balance;

    public String account;
    public String accountNumber;
    public String accountType;
    public String routingNumber;
    public String email;
    public String street1;
    public String street2;
    public String city;
    public String postalCode;
    public String category;
    public String status;
    public String source;
    public String label;

    public String frequency;
    public String nextDate;

    public boolean selected = false;

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    /**
     * Stores into referenceId, the one setter here whose field name differs from its own.
     */
    public void setReference(String reference) {
        this.referenceId = reference;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setName(String name) {
        this.name = name;
    }



    public void setOriginName(String originName) {
        this.originName = originName;
    }


    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @Override
    public String toString() {
        // Values are appended without quotes or escaping. For example, payeeId "p1", amount 10.50,
        // credit true and memo null give {"payee_id": p1, "amount": 10.50, "is_credit": true,
        // "memo": null}.
        StringBuilder builder = new StringBuilder();
        builder.append("{\"payee_id\": ");
        builder.append(payeeId);
        builder.append(", \"amount\": ");
        builder.append(amount);
        builder.append(", \"is_credit\": ");
        builder.append(credit);
        builder.append(", \"memo\": ");
        builder.append(memo);
        builder.append("}");

        return builder.toString();
    }
}
