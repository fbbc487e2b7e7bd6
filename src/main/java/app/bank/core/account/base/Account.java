package app.bank.core.account.base;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An account of a loan transfer, with a primary and a secondary balance. Loan transfers are passed
 * on in Intents as Serializable, so their accounts are Serializable too.
 */
public interface Account extends Serializable {

	String getAccountNumber();

	String getName();

	String getType();

	String getNickname();

	BigDecimal getPrimaryBalance();

	BigDecimal getSecondaryBalance();
}
