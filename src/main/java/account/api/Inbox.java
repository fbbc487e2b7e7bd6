/*
 * Holds the shared account-screen state: three cached lists of transactions and payees, registries
 * of accounts and payees, and the accounts the user has selected. The constructor starts each
 * cached list empty and stale, and getSelectedAccounts hands out a read-only view of the
 * selection.
 */
package account.api;

import app.core.KeyedRegistry;
import app.payments.model.CachedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Inbox {
	public CachedValue<? extends List<Transaction>> upcoming;
	public CachedValue<? extends List<Payee>> scheduleState;
	public CachedValue<? extends List<Transaction>> history;
	public final KeyedRegistry<Identifiable> accounts = new KeyedRegistry<>();
	public final KeyedRegistry<Payee> payees = new KeyedRegistry<>();

	public final List<Identifiable> selectedAccounts = new ArrayList<>();

	public Inbox() {
		// Each cache starts empty and stale.
		scheduleState = new CachedValue<>(new ArrayList<>(0));
		scheduleState.stale = true;
		upcoming = new CachedValue<>(new ArrayList<>(0));
		upcoming.stale = true;
		history = new CachedValue<>(new ArrayList<>(0));
		history.stale =true;
		new ArrayList<>();
	}
	/**
	 * The view is live, so later changes to selectedAccounts show through it, but callers cannot
	 * modify the list through it.
	 */
	public List<Identifiable> getSelectedAccounts() {
		return Collections.unmodifiableList(selectedAccounts);
	}
}
