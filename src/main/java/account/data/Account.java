/*
 * Represents an account record with a number, name, type and a list of balances, and adapts it to
 * the app's account model. Equality compares account numbers only. The available and current
 * balances are read by position from the balances list.
 */
package account.data;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Account implements app.account.model.Account {
	public String accountNumber;
	public boolean eligible;
	public String name;
	public String type;
	/**
	 * Position 0 holds the available balance and position 1 the current balance.
	 */
	public ArrayList<BigDecimal> balances;

	@Override
	public boolean equals(Object obj) {
		final String otherAccountNumber;
		if(!(obj instanceof Account)
				|| (otherAccountNumber=((Account) obj).accountNumber) == null
				|| !otherAccountNumber.equals(accountNumber)) {
			return false;
		}
		return true;
	}

	@Override
	public String getAccountNumber() {
		return accountNumber;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	@Override
	public BigDecimal getAvailableBalance() {
		// Needs a non-null balances list with at least one entry, otherwise get throws.
		return balances.get(0);
	}

	@Override
	public String getNickname() {
		// Nickname and currency are not stored here and are always returned as null.
		return null;
	}

	@Override
	public BigDecimal getCurrentBalance() {
		// Needs at least two balances; a one-element list throws IndexOutOfBoundsException here.
		return balances.get(1);
	}

	@Override
	public String getCurrency() {
		return null;
	}
}
