/*
 * Account whose name, nickname, number and currency are public fields. Name and currency have no
 * setters and are assigned directly. It carries no balance data.
 */
package app.account.model;

import java.math.BigDecimal;

public class SimpleAccount implements Account {

	public String name;
	public String nickname;
	public String accountNumber;
	public String currency;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public String getNickname() {
		return nickname;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	@Override
	public String getAccountNumber() {
		return accountNumber;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getCurrency() {
		return currency;
	}

	@Override
	public BigDecimal getAvailableBalance() {
		// Always null, as is getCurrentBalance, so code that reads balances through Account must
		// handle null.
		return null;
	}

	@Override
	public BigDecimal getCurrentBalance() {
		return null;
	}
}
