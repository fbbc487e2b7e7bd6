/*
 * Holds shared account and entity state: two keyed registries, a list of entities and two cached
 * lists. Both caches start as empty lists flagged stale. getEntities hands out a read-only view
 * that still reflects later changes to the entity list.
 */
package app.cards2;

import app.core.KeyedRegistry;
import app.core.ServiceMarker;
import app.payments.model.CachedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountStore implements ServiceMarker {

    public final KeyedRegistry<NamedEntity> entityLiveData = new KeyedRegistry<>();

    public final KeyedRegistry<Account> accountLiveData = new KeyedRegistry<>();

    public final List<NamedEntity> entities = new ArrayList<>();

    public CachedValue<? extends List<Account>> accountsState = new CachedValue<>(new ArrayList<Account>(0));

    public CachedValue<? extends List<Transaction>> cardsState;

    public AccountStore() {
        accountsState.stale = true;
        cardsState = new CachedValue<>(new ArrayList<Transaction>(0));
        cardsState.stale = true;
    }

    public List<NamedEntity> getEntities() {
        return Collections.unmodifiableList(entities);
    }
}
