/*
 * Mutable, serializable view model of one transaction: name, amount, both accounts, owner, type,
 * schedule, status and message, plus the set of actions allowed on it.
 */
package app.bills.transaction;

import app.account.model.Account;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Set;

public class TransactionModel implements Serializable {

    public String name;
    public BigDecimal amount;
    public Account fromAccount;
    public Account toAccount;
    public AccountRef owner;
    public String type;
    public AccountOption schedule;
    public String status;
    public String message;

    /**
     * Starts empty and is never reassigned; callers add EDIT or DELETE to allow those actions.
     */
    public final Set<Action> actions = EnumSet.noneOf(Action.class);

    public enum Action {
        EDIT, DELETE
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
