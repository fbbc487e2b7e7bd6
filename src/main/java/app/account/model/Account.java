/*
 * Read-only, serializable contract for an account's number, name, nickname, two balances and
 * currency.
 */
package app.account.model;

import java.io.Serializable;
import java.math.BigDecimal;

public interface Account extends Serializable {

	String getAccountNumber();

	String getName();

	String getNickname();

	BigDecimal getAvailableBalance();

	BigDecimal getCurrentBalance();

	String getCurrency();

}
