/*
 * Holds the values of the loan transfer form: accounts, transfer type, amount or percentage, note,
 * send date and recurrence. Equality and hashing cover only the accounts, date, transfer type and
 * recurrence, so two states differing only in amount, percentage or note compare equal.
 */
package app.loans.state;

import account.data.Account;
import account.data.PaymentPayee;
import app.res.EqualsEquivalence;
import app.value.Equator;
import bank.payments.schedule.FrequencySchedule;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

public class LoanFormState
{

    public Account fromAccount;
    public Account toAccount;
    public PaymentPayee transferType;
    public BigDecimal      amount;
    public String          note;
    public Date            date;
    public FrequencySchedule recurrence;

    public BigDecimal percentAmount;

    @Override
    public boolean equals( Object obj ) {
        if( obj instanceof LoanFormState ) {
            Equator eq = new EqualsEquivalence();
            LoanFormState rhs = (LoanFormState) obj;
            // Each field is compared through an EqualsEquivalence, the other state's value first.
            return eq.equate( rhs.fromAccount, this.fromAccount ) &&
                   new EqualsEquivalence().equate( rhs.toAccount, this.toAccount ) &&
                   new EqualsEquivalence().equate( rhs.date, this.date ) &&
                   new EqualsEquivalence().equate( rhs.transferType, this.transferType ) &&
                   new EqualsEquivalence().equate( rhs.recurrence, this.recurrence );
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Accounts hash through their account numbers rather than the Account objects; a null
        // account contributes null.
        return Arrays.hashCode( new Object[] { fromAccount == null ? null : fromAccount.accountNumber, toAccount == null ? null : toAccount.accountNumber, date, transferType, recurrence } );
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public String getNote() {
        return note;
    }

    public BigDecimal getPercentAmount() {
        return this.percentAmount;
    }
}
