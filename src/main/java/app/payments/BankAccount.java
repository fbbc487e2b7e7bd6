package app.payments;

import java.io.Serializable;

/**
 * A bank account.
 */
public class BankAccount implements Serializable {
    /**
     * Only the account number is kept from the bank account JSON.
     */
    public String accountNumber;
}
