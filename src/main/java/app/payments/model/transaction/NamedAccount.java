/*
 * Account built from a display name and an Identifier. Its account number is that identifier's
 * value, its nickname and currency are null, and both balances throw
 * UnsupportedOperationException.
 */
package app.payments.model.transaction;

import app.account.model.Account;
import e.g.f.l.ids.Identifier;

import java.math.BigDecimal;

public final class NamedAccount implements Account
{

	public final String name;
	public final Identifier number;

	public NamedAccount(String p_name, Identifier p_number)
	{
		name = p_name;
		number = p_number;
	}

	@Override
	public String getAccountNumber()
	{
		// Throws NullPointerException if the account was built with a null number.
		return this.number.value;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getNickname()
	{
		return null;
	}

	@Override
	public BigDecimal getAvailableBalance()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getCurrency()
	{
		return null;
	}

	@Override
	public BigDecimal getCurrentBalance()
	{
		throw new UnsupportedOperationException();
	}
}
