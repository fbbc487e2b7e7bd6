/*
 * Keeps the available and current balances in their own fields and extra balances in a map keyed
 * by type. Iterating walks only that map, never available or current.
 */
package app.account.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import e.g.f.l.ids.Identifier;

public class AccountBalances implements Iterable<AccountBalance>, Serializable {

	public AccountBalance available;
	public AccountBalance current;

	public Map<Identifier, AccountBalance> balances = new HashMap<Identifier, AccountBalance>();

	public void addBalance(AccountBalance balance) {
		// Keyed by type, so adding a second balance of the same type replaces the first. HashMap
		// iteration order is unspecified.
		this.balances.put(balance.type, balance);
	}

	@Override
	public Iterator<AccountBalance> iterator() {
		return balances.values().iterator();
	}

}
