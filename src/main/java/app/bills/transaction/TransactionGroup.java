/*
 * Bundle of transactions with the account references and schedule options that go with them, each
 * exposed as a read-only list.
 */
package app.bills.transaction;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class TransactionGroup implements Serializable {

    public final List<TransactionModel> transactions;
    public final List<AccountRef> accounts;
    public final List<AccountOption> schedules;

    public TransactionGroup(List<TransactionModel> transactions, List<AccountRef> accounts, List<AccountOption> schedules) {

        // unmodifiableList wraps rather than copies, so later changes to the caller's lists show
        // through. A null list throws NullPointerException.
        this.transactions = Collections.unmodifiableList(transactions);
        this.accounts = Collections.unmodifiableList(accounts);
        this.schedules = Collections.unmodifiableList(schedules);
    }
}
