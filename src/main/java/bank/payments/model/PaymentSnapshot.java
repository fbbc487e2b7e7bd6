/*
 * Serializable bundle of payment data lists with lookups over them. Each find method scans its
 * list in order, returns the first element whose key equals the argument, and returns null when
 * none does. The argument may be null, but every stored key and every list scanned must be
 * non-null.
 */
package bank.payments.model;

import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.TerminateCondition.TerminateOption;

import java.io.Serializable;
import java.util.List;

public class PaymentSnapshot implements Serializable {
    public List<Transfer> transfers;
    public List<Invoice> invoices;
    public List<Account> accounts;
    public Permissions permissions;
    public List<Beneficiary> beneficiaries;
    public List<Beneficiary> recipients;
    public List<FrequencyOption> frequencies;
    public List<TerminateOption> terminationTypes;

    public Account findAccount(final String accountId) {
        for (final Account account : accounts) {
            if (account.accountId.equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    public Transfer findTransfer(final String transferId) {
        for (final Transfer transfer : transfers) {
            if (transfer.transferId.equals(transferId)) {
                return transfer;
            }
        }
        return null;
    }

    public Invoice findInvoice(final String reference) {
        for (final Invoice invoice : invoices) {
            if (invoice.reference.equals(reference)) {
                return invoice;
            }
        }
        return null;
    }

    public Beneficiary findBeneficiary(final String id) {
        for (final Beneficiary beneficiary : beneficiaries) {
            if (beneficiary.id.equals(id)) {
                return beneficiary;
            }
        }
        return null;
    }

    /**
     * Returns the first account flagged primary, otherwise the first account in the list; an empty
     * list makes get(0) throw IndexOutOfBoundsException.
     */
    public Account getPrimaryAccount() {
        for (final Account account : accounts) {
            if (account.primary) {
                return account;
            }
        }
        return accounts.get(0);
    }

    /**
     * Maps the same two names that ScheduleParser's switch recognises; any other string gives
     * NONE, and a null argument throws NullPointerException from the String switch.
     */
    public TerminateOption toTerminationType(final String terminationType) {
        switch (terminationType) {
            case "AfterNInstances":
                return TerminateOption.NUMBER;
            case "UntilDate":
                return TerminateOption.END_DATE;
        }
        return TerminateOption.NONE;
    }
}
