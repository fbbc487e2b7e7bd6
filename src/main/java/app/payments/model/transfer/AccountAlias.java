package app.payments.model.transfer;

import java.io.Serializable;

/**
 * A linked external account of an account-to-account transfer, identified by its account number,
 * routing number and account type together.
 */
public class AccountAlias implements Serializable {

    public String nickname;
    public String accountNumber;
    public String routingNumber;
    public String accountType;
    public String description;
    public String status;
    public boolean activatable;

    public AccountAlias() {}
}
