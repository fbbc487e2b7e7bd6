package app.users;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentItem implements Serializable {

    public String scheduleId;
    public String scheduleName;
    public String payeeId;
    public String payeeName;
    public String originId;
    public String originName;
    public String reference;
    public String memo;

    public BigDecimal amount;

    public boolean credit;
    public BigDecimal balance;

    public String account;
    public String accountNumber;

    public String frequency;
    public String nextDate;

    public boolean isSelected = false;

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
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

    /**
     * String values are written without quotes. Example: payeeId "p1", amount 10.00, credit true,
     * memo "rent" gives {"payee_id": p1, "amount": 10.00, "is_credit": true, "memo": rent}. Null
     * fields print as null.
     */
    @Override
    public String toString() {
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
