package bank.payments.network;

import java.io.Serializable;

/**
 * Amount limits for ACH credits, ACH debits and wires, kept as the server's strings. An empty or
 * zero limit means no limit.
 */
public class AchTransactionLimits implements Serializable {

    public String creditAmountLimit;
    public String creditPerDayLimit;
    public String creditPerDayAmountLimit;

    public String debitAmountLimit;
    public String debitPerDayLimit;
    public String debitPerDayAmountLimit;

    public String wireAmountLimit;
    public String wirePerDayLimit;
    public String wirePerDayAmountLimit;
}
