/*
 * Groups transactions under one payee id. The no-argument form gives a null id and an empty list.
 * The other form keeps the given list itself, so later changes to that list show through.
 */
package billpay.model;

import java.util.ArrayList;
import java.util.List;

public class TransactionGroup
{
    public final String payeeId;
    public final List<Transaction> transactions;

    public TransactionGroup()
    {
        payeeId = null;
        transactions = new ArrayList<>();
    }

    public TransactionGroup(String payeeId, List<Transaction> transactions)
    {
        this.payeeId = payeeId;
        this.transactions = transactions;
    }
}
