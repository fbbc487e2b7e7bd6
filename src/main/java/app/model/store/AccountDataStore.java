/*
 * Keeps the app's cached data in CachedValue slots: the constructor fills almost every slot with
 * an empty value flagged stale, and each setter swaps in a new CachedValue around the received
 * data. Account transactions in allItems feed derived indexes: itemIndex by account number, and
 * itemsByAccountAndType, itemsByType and rowsByAccount keyed by category name, with the item
 * indexes further keyed by TransactionType. replaceItems, setCartItems and setAccountGroups
 * rebuild the indexes that depend on what they replace. Index getters use currentAccountId as the
 * category key, and per-account setters ignore unknown account numbers.
 */
package app.model.store;

import android.os.SystemClock;

import com.dortevik.pioneer.R;

import app.cache.counter.SparseIntObserver;
import app.payments.api.Selection;
import app.alias.ResourceProvider;
import app.core.ConfigMarker;
import app.core.EventMarker;
import app.core.KeyedRegistry;
import app.core.RequestData;
import app.core.ServiceMarker;
import app.core.jobs.JobRunner;
import app.payments.model.CachedValue;
import app.account.model.Account;
import app.account.model.RewardsProgress;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import account.statement.TransactionTypeFilter;
import bank.payments.network.ConfigState;
import app.payments.model.payment.Beneficiary;
import billpay.payment.BillPaymentPage;
import app.bills.transaction.TransactionGroup;
import app.bills.schedule.ScheduleSummary;
import app.bills.schedule.TransactionBuilder;
import app.locator.Branch;
import app.bills.model.ScheduleDetails;
import e.g.f.l.ids.Identifier;
import account.api.Inbox;
import app.data.section.SectionMap;
import app.cards2.AccountStore;
import app.payments.model.mailbox.MailboxList;
import app.alerts.meta.Option;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.NamedItem;
import bank.payments.p2p.P2pPayee;
import bank.payments.p2p.P2pPaymentList;
import app.payments.PaymentsData;
import app.payments.ScheduleOptions;
import app.bank.core.model.billpay.PaymentData;
import app.account.reward.RedeemedReward;
import app.account.offer.Offer;
import app.account.reward.RedemptionReward;
import account.data.PaymentSchedule;
import app.payments.model.payment.PaymentSettings;
import app.users.PaymentStore;
import bank.payments.model.PaymentSnapshot;
import app.limits.StatementInfo;
import app.core.model.templates.Template;
import app.core.model.tiles.TileGroup;
import app.payments.model.transfer.Transfer;
import e.g.f.l.transfers.TransferConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDataStore implements EventMarker, ServiceMarker.ServiceKey, RequestData, ConfigMarker {
  public int pointsBalance;
  /**
   * Category-name key used by the index getters; null selects the entry that holds items of every
   * category.
   */
  public String currentAccountId;
  public Selection repository;
  /**
   * Final, so the same State object is shared for the whole life of this store.
   */
  public final State state = new State();
  /**
   * Final instance handed out unchanged by getDispatcher.
   */
  public final SparseIntObserver dispatcher = new SparseIntObserver();
  public CachedValue<List<RedeemedReward>> purchasedRewards = new CachedValue<>(new ArrayList<>(0));
  public CachedValue<List<RedemptionReward>> redeemedRewards;
  public CachedValue<List<Offer>> myOffers;
  public CachedValue<ScheduleSummary> cartItems;
  public CachedValue<TransactionGroup> smartTransfers;
  public CachedValue<PaymentSchedule> settings;
  public CachedValue<List<Beneficiary>> beneficiaries;
  public CachedValue<List<Account>> customAccounts;
  public CachedValue<PaymentData> preferences;
  public CachedValue<TileGroup> tile;
  public CachedValue<PaymentsData> menu;
  public CachedValue<PaymentSettings> tip;
  public CachedValue<P2pPaymentList> p2pPayments;
  public CachedValue<List<P2pPayee>> p2pPayees;
  public CachedValue<TransferConfig> checklist;
  public final ServiceMarker services;
  public final Inbox navigator;
  public CachedValue<List<Branch>> nearbyLocations;
  public CachedValue<List<Branch>> favoriteLocations;
  public CachedValue<List<Branch>> mapItems;
  public CachedValue<Transfer> banner;
  public CachedValue<PaymentSnapshot> session;
  public CachedValue<BillPaymentPage> profile;
  public CachedValue<SectionMap> smartDashboardSections;
  public CachedValue<MailboxList> cards;
  public CachedValue<StatementInfo> cardA;
  public CachedValue<StatementInfo> cardB;
  public CachedValue<StatementInfo> cardC;
  public CachedValue<StatementInfo> cardD;
  public CachedValue<Option> navHub;
  public CachedValue<List<Category>> accountGroups;
  public CachedValue<List<Transaction>> allItems;
  /**
   * Maps Identifier(accountNumber) to its transaction; built only in the constructor and
   * replaceItems, and read by findItem and hasItem.
   */
  public KeyedRegistry<Transaction> itemIndex;
  /**
   * Cart rows from cartItems per category name, plus a null key holding all rows; built by
   * indexRowsByAccount.
   */
  public Map<String, List<TransactionBuilder>> rowsByAccount;
  /**
   * Category name, then TransactionType, to non-cancellable items; built by
   * indexItemsByAccountAndType and read by getItemsByTypeForAccount and getItemsByAccountAndType.
   */
  public Map<String, Map<TransactionType, List<Transaction>>> itemsByAccountAndType;
  /**
   * Same shape as itemsByAccountAndType but built by indexItemsByAccount, which also requires
   * isReversible(); read by getItemsByType.
   */
  public Map<String, Map<TransactionType, List<Transaction>>> itemsByType;
  public final JobRunner jobRunner;
  public CachedValue<Template> template;
  public CachedValue<ConfigState> alert;
  public CachedValue<PaymentStore> fenbeRia;
  public CachedValue<billpay.model.TransactionGroup> approvals;
  public CachedValue<List<app.payments.model.transaction.Transaction>> deposits;
  public app.weldazo.model.AuthChallenge authChallenge;
  /** Date-picker settings for internal P2P payments; the server sends none, so the defaults apply. */
  public final CalendarSettings calendarSettings = new CalendarSettings();

  public static class CalendarSettings {
    /**
     * Starts true; the Range dates below stay null until code assigns them.
     */
    public boolean useDefaults = true;
    public final Range range = new Range();

    public static class Range {
      public java.util.Date start, end, defaultDate;
    }
  }

  public AccountDataStore() {
    // purchasedRewards already got its empty list in the field initializer, so only its stale flag
    // is set here.
    purchasedRewards.stale = true;
    redeemedRewards = new CachedValue<>(new ArrayList<>(0));
    redeemedRewards.stale = true;
    myOffers = new CachedValue<>(new ArrayList<>(0));
    myOffers.stale = true;

    cartItems = new CachedValue<>(new ScheduleSummary());
    cartItems.stale = true;

    // Starts with a null value rather than an empty group, so readers of smartTransfers.value must
    // handle null.
    smartTransfers = new CachedValue<>(null);
    smartTransfers.stale = true;

    settings = new CachedValue<>(new PaymentSchedule());
    settings.stale = true;

    beneficiaries = new CachedValue<>(new ArrayList<>(0));
    beneficiaries.stale = true;
    customAccounts = new CachedValue<>(new ArrayList<>(0));
    customAccounts.stale = true;
    preferences = new CachedValue<>(new PaymentData());
    preferences.stale = true;
    tile = new CachedValue<>(new TileGroup());
    tile.stale = true;
    menu = new CachedValue<>(new PaymentsData());
    menu.stale = true;
    tip = new CachedValue<>(new PaymentSettings());
    tip.stale = true;
    p2pPayments = new CachedValue<>(new P2pPaymentList());
    p2pPayments.stale = true;
    p2pPayees = new CachedValue<>(new ArrayList<>(0));
    p2pPayees.stale = true;
    checklist = new CachedValue<>(new TransferConfig());
    checklist.stale = true;

    services = new AccountStore();

    navigator = new Inbox();

    // These three are not flagged stale here. Collections.emptyList() cannot be modified, so callers
    // must not add to it.
    nearbyLocations = new CachedValue<>(Collections.emptyList());
    favoriteLocations = new CachedValue<>(Collections.emptyList());
    mapItems = new CachedValue<>(Collections.emptyList());
    banner = new CachedValue<>(new Transfer());
    banner.stale = true;
    session = new CachedValue<>(new PaymentSnapshot());
    session.stale = true;
    profile = new CachedValue<>(new BillPaymentPage());
    profile.stale = true;
    smartDashboardSections = new CachedValue<>(new SectionMap());
    smartDashboardSections.stale = true;
    cards = new CachedValue<>(new MailboxList());
    cards.stale = true;
    cardA = new CachedValue<>(new StatementInfo());
    cardA.stale = true;
    cardB = new CachedValue<>(new StatementInfo());
    cardB.stale = true;
    cardC = new CachedValue<>(new StatementInfo());
    cardC.stale = true;
    cardD = new CachedValue<>(new StatementInfo());
    cardD.stale = true;
    navHub = new CachedValue<>(new Option());
    navHub.stale = true;
    accountGroups = new CachedValue<>(new ArrayList<>(0));
    accountGroups.stale = true;
    allItems = new CachedValue<>(new ArrayList<>(0));
    allItems.stale = true;

    // The index builders read allItems, cartItems and accountGroups, so those slots must exist
    // before these four lines. With the empty lists here, each category map holds only the null
    // key, and each item map lists every TransactionType with an empty list.
    itemIndex = indexByKey(allItems.value);
    rowsByAccount = indexRowsByAccount();
    itemsByAccountAndType = indexItemsByAccountAndType();
    itemsByType = indexItemsByAccount();

    jobRunner = new JobRunner.Default();

    template = new CachedValue<>(new Template());
    template.stale = true;
    alert = new CachedValue<>(new ConfigState());
    alert.stale = true;
    fenbeRia = new CachedValue<>(new PaymentStore());
    fenbeRia.stale = true;
    deposits = new CachedValue<>(new ArrayList<>(0));
    deposits.stale = true;
    approvals = new CachedValue<>(new billpay.model.TransactionGroup());
    approvals.stale = true;
    repository = new Selection.Default();
  }

  /**
   * Builds a fresh Identifier from the number for the lookup; hasItem treats a null result as an
   * absent account.
   */
  public synchronized Transaction findItem(String accountNumber) {
    return itemIndex.entries.get(new Identifier(accountNumber));
  }

  /**
   * Builds one list per TransactionType of items that are reversible, not cancellable, visible for
   * that type and, when accountType is non-null, of that item type; null keeps every type.
   * Example: a reversible, non-cancellable item of type "savings" that is visible for ALL lands in
   * the ALL list for "savings" and for null, but not for "checking". The lists are rebuilt from
   * allItems on every call.
   */
  public final Map<TransactionType, List<Transaction>> indexVisibleItems(String accountType) {
    Map<TransactionType, List<Transaction>> index = new HashMap<>();

    for (TransactionType type : TransactionType.values()) {
      List<Transaction> list = new ArrayList<>();
      for (Transaction item : allItems.value) {
        if (!item.isReversible()) {
          continue;
        }
        if (item.cancellable) {
          continue;
        }
        if (!item.isVisibleFor(type)) {
          continue;
        }
        if (accountType != null && !accountType.equals(item.type)) {
          continue;
        }

        list.add(item);
      }
      index.put(type, list);
    }
    return index;
  }

  /**
   * With a null accountType every cart row is kept. Otherwise a row is kept only when its from or
   * to endpoint is a Transaction whose type equals accountType, so rows whose endpoints are other
   * kinds are dropped. A Transaction endpoint with a null type throws NullPointerException here.
   */
  public final List<TransactionBuilder> filterRowsByAccount(String accountType) {
    List<TransactionBuilder> rows = new ArrayList<>();
    for (TransactionBuilder row : cartItems.value.items) {
      if (accountType != null) {
        boolean rejectRow = true;
        if ((row.fromAccount instanceof Transaction)
            && ((Transaction) row.fromAccount).type.equals(accountType)) {
          rejectRow = false;
        } else if ((row.toAccount instanceof Transaction)
            && ((Transaction) row.toAccount).type.equals(accountType)) {
          rejectRow = false;
        }
        if (rejectRow) {
          continue;
        }
      }
      rows.add(row);
    }

    return rows;
  }

  /**
   * Returns rewards[0] of the first canRepeat item among getVisibleItems(), or null when no item
   * has canRepeat. An empty rewards array throws ArrayIndexOutOfBoundsException, and the
   * currentAccountId rule of getVisibleItems applies.
   */
  public synchronized RewardsProgress findDefaultChannel() {
    for (Transaction item : getVisibleItems()) {
      if (item.canRepeat) {
        return item.rewards[0];
      }
    }
    return null;
  }

  /**
   * Keys are the category names from accountGroups plus null, and each value comes from
   * indexVisibleItems; the result feeds itemsByType. Example: groups "checking" and "savings" give
   * the keys "checking", "savings" and null.
   */
  public final Map<String, Map<TransactionType, List<Transaction>>> indexItemsByAccount() {
    Map<String, Map<TransactionType, List<Transaction>>> root = new HashMap<>();
    List<Category> groups = accountGroups.value;
    for (Category group : groups) {
      root.put(group.name, indexVisibleItems(group.name));
    }

    root.put(null, indexVisibleItems(null));
    return root;
  }

  /**
   * Uses the same keying as indexItemsByAccount, with cart rows from filterRowsByAccount as the
   * values.
   */
  public final Map<String, List<TransactionBuilder>> indexRowsByAccount() {
    Map<String, List<TransactionBuilder>> root = new HashMap<>();
    List<Category> groups = accountGroups.value;
    for (Category group : groups) {
      root.put(group.name, filterRowsByAccount(group.name));
    }
    root.put(null, filterRowsByAccount(null));
    return root;
  }

  /**
   * Uses the same keying again, but the values come from indexAllItemsByType, which skips the
   * isReversible() check.
   */
  public final Map<String, Map<TransactionType, List<Transaction>>> indexItemsByAccountAndType() {
    Map<String, Map<TransactionType, List<Transaction>>> root = new HashMap<>();
    List<Category> groups = accountGroups.value;
    for (Category group : groups) {
      root.put(group.name, indexAllItemsByType(group.name));
    }

    root.put(null, indexAllItemsByType(null));
    return root;
  }

  /**
   * Keys each item by Identifier(item.accountNumber); the list passed in is only read.
   */
  public final KeyedRegistry<Transaction> indexByKey(List<Transaction> items) {
    KeyedRegistry<Transaction> registry = new KeyedRegistry<>();
    for (Transaction item : items) {
      registry.entries.put(new Identifier(item.accountNumber), item);
    }

    return registry;
  }

  /**
   * Applies the same filters as indexVisibleItems except isReversible(). The argument is compared
   * with item.type, so callers pass a category name, or null for all.
   */
  public final Map<TransactionType, List<Transaction>> indexAllItemsByType(String accountNumber) {
    Map<TransactionType, List<Transaction>> index = new HashMap<>();

    for (TransactionType type : TransactionType.values()) {
      List<Transaction> list = new ArrayList<>();
      for (Transaction item : allItems.value) {
        if (item.cancellable) {
          continue;
        }
        if (!item.isVisibleFor(type)) {
          continue;
        }
        if (accountNumber != null && !accountNumber.equals(item.type)) {
          continue;
        }

        list.add(item);
      }

      index.put(type, list);
    }

    return index;
  }

  /**
   * Checks whether this model has an item.
   *
   * @param accountNumber
   *          item identifier
   * @return {@code true} if item exists
   */
  public synchronized boolean hasItem(String accountNumber) {
    return itemIndex.entries.get(new Identifier(accountNumber)) != null;
  }

  public void attachMenu(PaymentsData data) {
    // Puts a one-time frequency option in front of the received frequencies
    NamedItem.NamedItemBuilder optionBuilder = new NamedItem.NamedItemBuilder();

    optionBuilder.itemId = ScheduleOptions.ONE_TIME_FREQUENCY;
    optionBuilder.itemName = ResourceProvider.instance.getText(
        R.string.alias_global_one_time_frequency_label_txt);

    FrequencyOption.FrequencyOptionBuilder frequencyBuilder = new FrequencyOption.FrequencyOptionBuilder(optionBuilder);
    frequencyBuilder.oneTime = true;
    FrequencyOption defaultFrequencyOption =
        new FrequencyOption(frequencyBuilder);
    // Index 0 puts the one-time option ahead of the received ones. This mutates the caller's list,
    // which must therefore be modifiable, and passing the same data twice adds the option twice.
    data.getScheduleOptions().getFrequencies().add(0, defaultFrequencyOption);

    menu = new CachedValue<>(data);
  }

  /**
   * Replaces all items; known items keep their cached history, which is marked stale
   * when a balance changed. New items get an empty, stale history.
   */
  public synchronized void replaceItems(List<Transaction> items) {
    for (Transaction item : items) {
      // Lookups go through itemIndex as built from the previous items, which is why the index is
      // rebuilt only after this loop.
      Transaction current = findItem(item.accountNumber);
      if (current != null) {
        // The new item shares the old item's CachedValue object, so the stale flag set below lands
        // on that shared object.
        item.pastItems = current.pastItems;

        // Available balances are compared first; current balances are compared only when an
        // available balance is missing on either side or unchanged. Example: available 100 then
        // 120 marks the history stale; available 100 on both sides with current 90 then 95 also
        // marks it stale.
        boolean bothAvailable = current.getAvailableBalance() != null
            && item.getAvailableBalance() != null;
        boolean bothCurrent = current.balanceMap.current != null
            && item.balanceMap.current != null;
        if (bothAvailable && !current.getAvailableBalance()
            .equals(item.getAvailableBalance())) {
          item.pastItems.stale = true;
        } else if (bothCurrent && !current.getCurrentBalance()
            .equals(item.getCurrentBalance())) {
          item.pastItems.stale = true;
        }

      } else {
        item.pastItems = new CachedValue<>(new ArrayList<>());
        item.pastItems.stale = true;
      }
    }

    allItems = new CachedValue<>(items);

    // Rebuilds the account-number and item indexes from the new list. rowsByAccount depends on
    // cartItems rather than items, so it is left as is.
    itemIndex = indexByKey(items);
    itemsByAccountAndType = indexItemsByAccountAndType();
    itemsByType = indexItemsByAccount();
  }

  public synchronized void setPayments(List<account.statement.Transaction> pastItems, String accountNumber) {
    // An unknown account number returns without error; the same guard opens every per-account
    // setter below.
    if (!hasItem(accountNumber)) return;

    Transaction item = findItem(accountNumber);
    item.pastItems = new CachedValue<>(pastItems);
  }

  public synchronized void setEnabled(boolean enabled, String accountNumber) {
    if (!hasItem(accountNumber)) return;

    Transaction item = findItem(accountNumber);
    item.loaded = enabled;
  }

  public void touch(ScheduleDetails cause) {
    SystemClock.elapsedRealtime();
  }

  public synchronized void setAlerts(List<account.statement.Transaction> upcomingItems, String accountNumber) {
    if (!hasItem(accountNumber)) return;

    Transaction item = findItem(accountNumber);
    item.upcomingItems = new CachedValue<>(upcomingItems);
  }

  /**
   * Overwrites hasSecurityPhrase on every transfer with a single app resource flag, so the
   * received values are replaced before the config is stored in checklist.
   */
  public void applySecurityPrompts(TransferConfig config) {
    ResourceProvider resources = ResourceProvider.instance;
    boolean enabled =
        resources.getBoolean(R.string.alias_is_p2p_security_question_enabled);

    for (e.g.f.l.transfers.Transfer transfer : config.getTransfers()) {
      transfer.hasSecurityPhrase = enabled;
    }
    checklist = new CachedValue<>(config);
  }

  /**
   * The first date wins: once startDate is set, later calls leave it unchanged.
   */
  public synchronized void setStartDate(Calendar date, String accountNumber) {
    if (!hasItem(accountNumber)) return;

    Transaction item = findItem(accountNumber);
    if (item.startDate == null) {
      item.startDate = date;
    }
  }

  /**
   * Keeps the earliest date seen: an unset end takes the date, and a set end is replaced only when
   * it falls after the new one.
   */
  public synchronized void setEndDate(Calendar date, String accountNumber) {
    if (!hasItem(accountNumber)) return;

    Transaction item = findItem(accountNumber);
    if (item.endDate == null || item.endDate.after(date)) {
      item.endDate = date;
    }
  }

  public synchronized void setNotes(List<TransactionTypeFilter> entries, String accountNumber) {
    if (!hasItem(accountNumber)) return;

    Transaction item = findItem(accountNumber);
    item.entries = entries;
  }

  public synchronized CachedValue<List<Transaction>> getAllItems() {
    return allItems;
  }

  /**
   * The accounts cache as the new-account flow sees it; resetting it before the flow has the
   * accounts loaded again afterwards.
   */
  public synchronized CachedValue<List<Transaction>> getNewAccountState() {
    return allItems;
  }

  /**
   * Reads itemsByType, which holds reversible items only. If currentAccountId is not a key, the
   * outer get yields null and this throws NullPointerException, so currentAccountId must be null
   * or a category name present when the index was built.
   */
  public synchronized List<Transaction> getItemsByType(TransactionType type) {
    return itemsByType.get(currentAccountId).get(type);
  }

  /**
   * accountType follows the same rule as getItemsByType. The returned list is the one stored in
   * the index, so changes to it show up in later reads.
   */
  public synchronized List<Transaction> getItemsByAccountAndType(String accountType,
      TransactionType type) {
    return itemsByAccountAndType.get(accountType).get(type);
  }

  /**
   * Each plain setter wraps the value in a new CachedValue and replaces the slot, so holders of
   * the old CachedValue keep seeing the old data.
   */
  public void setBanner(Transfer banner) {
    this.banner = new CachedValue<>(banner);
  }

  public void setSession(PaymentSnapshot session) {
    this.session = new CachedValue<>(session);
  }

  public void setProfile(BillPaymentPage profile) {
    this.profile = new CachedValue<>(profile);
  }

  public void setTile(TileGroup tile) {
    this.tile = new CachedValue<>(tile);
  }

  public void setNavHub(Option navHub) {
    this.navHub = new CachedValue<>(navHub);
  }

  public void setPreferences(PaymentData preferences) {
    this.preferences = new CachedValue<>(preferences);
  }

  public void setP2pPayments(P2pPaymentList payments) {
    this.p2pPayments = new CachedValue<>(payments);
  }

  public void setTip(PaymentSettings tip) {
    this.tip = new CachedValue<>(tip);
  }

  public void setSmartDashboardSections(SectionMap sections) {
    this.smartDashboardSections = new CachedValue<>(sections);
  }

  public void setRdcDeposits(List<app.payments.model.transaction.Transaction> deposits) {
    this.deposits = new CachedValue<>(deposits);
  }

  public void setApprovals(billpay.model.TransactionGroup approvals) {
    this.approvals = new CachedValue<>(approvals);
  }

  public void setFenbeRia(PaymentStore fenbeRia) {
    this.fenbeRia = new CachedValue<>(fenbeRia);
  }

  public void setAlert(ConfigState alert) {
    this.alert = new CachedValue<>(alert);
  }

  public void setCards(MailboxList cards) {
    this.cards = new CachedValue<>(cards);
  }

  public void setCardC(StatementInfo cardC) {
    this.cardC = new CachedValue<>(cardC);
  }

  public void setCardB(StatementInfo cardB) {
    this.cardB = new CachedValue<>(cardB);
  }

  public void setCardA(StatementInfo cardA) {
    this.cardA = new CachedValue<>(cardA);
  }

  public void setSmartTransfers(TransactionGroup transfers) {
    this.smartTransfers = new CachedValue<>(transfers);
  }

  /**
   * Rebuilds rowsByAccount because its rows are filtered from cartItems.
   */
  public void setCartItems(ScheduleSummary items) {
    cartItems = new CachedValue<>(items);
    rowsByAccount = indexRowsByAccount();
  }

  public void setSettings(PaymentSchedule settings) {
    this.settings = new CachedValue<>(settings);
  }

  public void setTemplate(Template template) {
    this.template = new CachedValue<>(template);
  }

  public SparseIntObserver getDispatcher() {
    return dispatcher;
  }

  /**
   * Returns the ALL list for currentAccountId from itemsByAccountAndType, the source
   * findDefaultChannel scans.
   */
  public synchronized List<Transaction> getVisibleItems() {
    return getItemsByTypeForAccount(TransactionType.ALL);
  }

  /**
   * Reads itemsByAccountAndType, which also keeps non-reversible items, keyed by currentAccountId.
   */
  public synchronized List<Transaction> getItemsByTypeForAccount(TransactionType type) {
    return itemsByAccountAndType.get(currentAccountId).get(type);
  }

  public void setCardD(StatementInfo cardD) {
    this.cardD = new CachedValue<>(cardD);
  }

  public synchronized CachedValue<Option> getNavHub() {
    return navHub;
  }

  public void setMyOffers(List<Offer> offers) {
    this.myOffers = new CachedValue<>(offers);
  }

  public void setPurchasedRewards(List<RedeemedReward> rewards) {
    this.purchasedRewards = new CachedValue<>(rewards);
  }

  public void setRedeemedRewards(List<RedemptionReward> rewards) {
    this.redeemedRewards = new CachedValue<>(rewards);
  }

  /**
   * Unlike getVisibleItems, this reads itemsByType, so only reversible items are returned.
   */
  public synchronized List<Transaction> getCurrentItems() {
    return getItemsByType(TransactionType.ALL);
  }

  /**
   * Rebuilds the three category-keyed indexes; itemIndex is keyed by account number and is not
   * rebuilt.
   */
  public synchronized void setAccountGroups(List<Category> accountGroups) {
    this.accountGroups = new CachedValue<>(accountGroups);
    rowsByAccount = indexRowsByAccount();
    itemsByAccountAndType = indexItemsByAccountAndType();
    itemsByType = indexItemsByAccount();
  }

  public void setCustomAccounts(List<Account> accounts) {
    this.customAccounts = new CachedValue<>(accounts);
  }

  /**
   * Sorts the list stored in rowsByAccount in place, so the index keeps the new order.
   * Collections.sort is stable, so rows keep their relative order within the pending and
   * non-pending groups. Example: done A, pending B, done C, pending D becomes B, D, A, C. A
   * currentAccountId that is not a key leaves items null and throws NullPointerException.
   */
  public synchronized List<TransactionBuilder> getSortedRowsForAccount() {
    List<TransactionBuilder> items = rowsByAccount.get(currentAccountId);
    // pending rows first
    Collections.sort(items,
        (TransactionBuilder lhs, TransactionBuilder rhs) ->
            lhs.pending == rhs.pending ? 0 : (lhs.pending ? -1 : 1));
    return items;
  }

  /**
   * The null key holds the ALL list across every category.
   */
  public synchronized List<Transaction> getAllItemsAcrossAccounts() {
    return getItemsByAccountAndType(null, TransactionType.ALL);
  }

  public void setBeneficiaries(List<Beneficiary> beneficiaries) {
    this.beneficiaries = new CachedValue<>(beneficiaries);
  }

  public void setNearbyLocations(List<Branch> locations) {
    this.nearbyLocations = new CachedValue<>(locations);
  }

  public void setFavoriteLocations(List<Branch> locations) {
    this.favoriteLocations = new CachedValue<>(locations);
  }

  public void setMapItems(List<Branch> mapItems) {
    this.mapItems = new CachedValue<>(mapItems);
  }

  public void setP2pPayees(List<P2pPayee> payees) {
    this.p2pPayees = new CachedValue<>(payees);
  }

  /**
   * App-wide flags; the settings screen marks a language change before it restarts the app.
   */
  public static class State {
    public boolean languageChanged;
  }
}
