/*
 * Reads one funding account from JSON. Balance, nickname, account number and formatted id are all
 * required keys, so any missing one throws JSONException. Through the account interface, getName
 * returns the nickname, getNickname returns the formatted id and currency is null.
 */
package billpay.payment;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import text.format.MoneyFormats;

public class Account implements app.account.model.Account
{
	public final BigDecimal balance;
	public final String nickname;
	public final String accountNumber;
	public final String formattedId;

	public Account(JSONObject json) throws JSONException
	{
		balance = MoneyFormats.parseDecimal(json.getString("availablebalance4calculation"));
		nickname = json.getString("nickname");
		accountNumber = json.getString("accountnumber");
		formattedId = json.getString("accountIDFormatted");
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	@Override
	public BigDecimal getCurrentBalance() {
		// Throws on every call; only the available balance is held.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getName() {
		return nickname;
	}

	@Override
	public String getNickname() {
		return formattedId;
	}

	@Override
	public BigDecimal getAvailableBalance() {
		return balance;
	}

	@Override
	public String getCurrency() {
		return null;
	}
}
