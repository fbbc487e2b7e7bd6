/*
 * Placeholder Account that carries only a number string, returned as its nickname. The name is
 * empty and the currency is null; the account number and both balances throw
 * UnsupportedOperationException.
 */
package app.payments.model.payment2;

import app.account.model.Account;

import java.math.BigDecimal;

public final class NullAccount implements Account
{
	public final String number;

	public NullAccount(String p_number)
	{
		// A null number becomes empty, so getNickname never returns null.
		this.number = p_number == null ? "" : p_number;
	}

	@Override
	public String getAccountNumber()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public String getNickname()
	{
		return this.number;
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
