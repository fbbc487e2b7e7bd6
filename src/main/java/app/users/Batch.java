/*
 * Serializable batch of payments: identity, type, schedule, amount totals, status and the
 * PaymentItem list of its payees, with no behaviour. PayeeRecord can wrap one as a batch payee.
 */
package app.users;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Batch implements Serializable {

    public String batchId;
    public String name;
    public String businessId;
    public String batchType;
    public String paymentType;
    public String accountId;
    public String frequency;
    public BigDecimal creditAmount;
    public BigDecimal debitAmount;
    public BigDecimal totalAmount;
    public BigDecimal balance;
    public String description;
    public String status;
    public String memo;
    public String effectiveDate;
    public List<PaymentItem> payees;
}
