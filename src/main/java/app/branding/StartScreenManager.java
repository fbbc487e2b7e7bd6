/*
 * Decides which screen the app lands on and counts how often each screen is landed on or chosen.
 * The constructor builds an unmodifiable EnumMap that gives every StartScreen a ShortcutLabel (key
 * name, active flag, fragment target, count). It then zeroes the counts, loads the saved
 * start-screen preference into currentScreen and sets pendingScreen to the default. Names become
 * screens through StartScreen.fromName, and empty or rejected names fall back to defaultScreen,
 * the first active constant in declaration order. resolveLandingTarget counts a landing on
 * currentScreen and returns its fragment target, while buildUsageJson reports the counts per key
 * name.
 */
package app.branding;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.res.Analytics;
import app.alias.ResourceProvider;
import app.account.Account;
import app.shortcuts.ShortcutLabel;
import app.accounts.AccountsFragment;
import app.accountdetails.transactions.AccountDetailsFragment;
import app.torvavik.ui.TorvaVikFragment;
import approvals.ApprovalsFragment;
import app.billpay.BillPayFragment;
import app.telvilia.TelviLiaInfoFragment;
import app.telvilia.TelviLiaSignUpFragment;
import app.telvilia.offers.TelviLiaOffersFragment;
import app.c2c.home.CustomerToCustomerFragment;
import app.ui.base.CallbackMarker;
import app.deposits.DepositsFragment;
import e.g.p2p.FullP2PFragment;
import app.persontoperson.history.NorvoZoFragment;
import app.ralrovel.ui.RalroVelPaymentsFragment;
import app.p2p.MemberToMemberFragment;
import app.p2p.PersonToPersonFragment;
import app.mibera.history.MibeRaHistoryFragment;
import app.payee.bridge.FenbeRiaPaymentsFragment;
import app.transfer.TransferFragment;


import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StartScreenManager {

    /**
     * Key names of the two entries that mark no sidebar location: setCurrentScreen refuses them as
     * a user choice and buildUsageJson leaves them out, though setPendingScreen accepts them.
     */
    public static final List<String> SPECIAL_SCREEN_NAMES = Arrays.asList("lastused", "mostused");
    /**
     * Shared manager, filled in by getInstance on its first call.
     */
    public static StartScreenManager instance = null;

    /**
     * Screen that resolveLandingTarget uses; the constructor always leaves it non-null because
     * defaultScreen never returns null.
     */
    public StartScreen currentScreen;
    /**
     * Screen of the most recent recordSelection; null until the first one, so
     * getLastSelectedConfig returns null before then.
     */
    public StartScreen lastSelected;
    /**
     * Written only by setPendingScreen; nothing in this class reads it.
     */
    public StartScreen pendingScreen;
    /**
     * True only when setCurrentScreen accepted an active name other than lastused or mostused;
     * every fallback to defaultScreen clears it.
     */
    public boolean userSelected; // refers to currentScreen

    /**
     * Holds a label for each of the 22 constants; the map cannot be changed, but recordSelection
     * and resetCounts change the labels' count fields in place.
     */
    public final Map<StartScreen, ShortcutLabel> configs;

    public StartScreenManager() {
        // For the cards and person-to-person entries the active flag is computed here from several
        // resource flags, so it stays as it was when the manager was built. At most one of CARDS
        // and CARDS_LEGACY is active, and an active M2M rules out both P2P and INTERNALP2P. toMap
        // fills an EnumMap, so iterating configs follows enum declaration order, and the blocking
        // call makes the map ready before the next line runs.
        configs = rx.Observable.from(Arrays.asList(
                Pair.create(StartScreen.ACCOUNTS, new ShortcutLabel("accounts", R.string.alias_is_accounts_enabled,
                        R.string.alias_sidebar_accountsbutton_txt, AccountDetailsFragment.TAG)),
                Pair.create(StartScreen.TRANSFERS, new ShortcutLabel("transfers", R.string.alias_is_transfers_enabled,
                        R.string.alias_sidebar_movemoneybutton_txt, TransferFragment.TAG)),
                Pair.create(StartScreen.RDC, new ShortcutLabel("rdc", R.string.alias_is_remotedepositcapture_enabled,
                        R.string.alias_sidebar_depositbutton_txt, DepositsFragment.TAG)),
                Pair.create(StartScreen.ALLIED_BILLPAY, new ShortcutLabel("picpay", R.string.alias_is_allied_billpay_enabled,
                        R.string.alias_sidebar_allied_billpay_button_txt, TorvaVikFragment.CLASS_NAME)),
                Pair.create(StartScreen.BILLPAY_BASIC, new ShortcutLabel("billpay", R.string.alias_is_billpayment_enabled,
                        R.string.alias_sidebar_billpaybutton_txt, BillPayFragment.TAG)),
                Pair.create(StartScreen.BILLPAY_FULL, new ShortcutLabel("billpay", R.string.alias_is_fullbillpayment_enabled,
                        R.string.alias_sidebar_fullbillpaybutton_txt, app.billpay2.BillPayFragment.CLASS_TAG)),
                Pair.create(StartScreen.BILLPAY_IPAY, new ShortcutLabel("billpay", R.string.alias_is_billpayment_ipay_enabled,
                        R.string.alias_sidebar_billpayipaybutton_txt, app.billpay.ui.BillPayFragment.CLASS_NAME)),
                Pair.create(StartScreen.BILLPAY_PAYEE, new ShortcutLabel("billpay", R.string.alias_is_payee_billpay_enabled,
                        R.string.alias_sidebar_payee_billpay_button_txt, MibeRaHistoryFragment.TAG)),
                Pair.create(StartScreen.RALROVEL, new ShortcutLabel("ralrovel", R.string.alias_is_ralrovel_enabled,
                        R.string.alias_sidebar_moxpaybutton_txt, RalroVelPaymentsFragment.CLASS_NAME)),
                Pair.create(StartScreen.C2C, new ShortcutLabel("c2c", R.string.alias_is_c2c_enabled,
                        R.string.alias_sidebar_c2cbutton_txt, CustomerToCustomerFragment.CLASS_NAME)),

                // CARDS is another special case that depends on multiple flags
                Pair.create(StartScreen.CARDS_LEGACY, new ShortcutLabel("cardmgmnt",
                        ResourceProvider.instance.getBoolean(R.string.alias_is_cardmanagement_enabled) &&
                        ResourceProvider.instance.getBoolean(R.string.alias_cards_should_use_legacy_ui),
                        R.string.alias_sidebar_cardsbutton_txt, app.cards.legacy.CardsFragment.TAG)),
                Pair.create(StartScreen.CARDS, new ShortcutLabel("cardmgmnt",
                        ResourceProvider.instance.getBoolean(R.string.alias_is_cardmanagement_enabled) &&
                        !ResourceProvider.instance.getBoolean(R.string.alias_cards_should_use_legacy_ui),
                        R.string.alias_sidebar_cardsbutton_txt, app.cards.CardsFragment.TAG)),

                Pair.create(StartScreen.TELVILIA, new ShortcutLabel("telvilia", R.string.alias_is_buzz_points_enabled,
                        R.string.alias_sidebar_buzz_points_txt, TelviLiaOffersFragment.TAG)),
                Pair.create(StartScreen.APPROVALS, new ShortcutLabel("approvals", R.string.alias_is_approvals_enabled,
                        R.string.alias_sidebar_approvalsbutton_txt, ApprovalsFragment.TAG)),
                Pair.create(StartScreen.RETAIL_PLUS, new ShortcutLabel("fenberia", R.string.alias_is_smpayment_enabled,
                        R.string.alias_sidebar_retailplusbutton_txt, FenbeRiaPaymentsFragment.TAG)),
                Pair.create(StartScreen.A2A, new ShortcutLabel("a2a", R.string.alias_is_a2a_enabled,
                        R.string.alias_sidebar_a2abutton_txt, AccountsFragment.CLASS_NAME)),
                Pair.create(StartScreen.FULL_P2P, new ShortcutLabel("p2p", R.string.alias_is_full_p2p_enabled,
                        R.string.alias_sidebar_fullp2pbutton_txt, FullP2PFragment.TAG)),

                // M2M and P2P fall into the same category as CARDS; they are enabled by multiple flags
                Pair.create(StartScreen.M2M, new ShortcutLabel("m2m", ResourceProvider.instance.getBoolean(R.string.alias_is_p2p_enabled) &&
                                                     ResourceProvider.instance.getBoolean(R.string.alias_is_m2m_enabled),
                        R.string.alias_sidebar_p2pbutton_txt, MemberToMemberFragment.TAG)),
                Pair.create(StartScreen.P2P, new ShortcutLabel("m2m", ResourceProvider.instance.getBoolean(R.string.alias_is_p2p_enabled) &&
                                                    !ResourceProvider.instance.getBoolean(R.string.alias_is_m2m_enabled),
                        R.string.alias_sidebar_p2pbutton_txt, PersonToPersonFragment.TAG)),
                Pair.create(StartScreen.INTERNALP2P, new ShortcutLabel("m2m", ResourceProvider.instance.getBoolean(R.string.alias_is_internal_person_to_person_enabled) &&
                                                             !ResourceProvider.instance.getBoolean(R.string.alias_is_m2m_enabled),
                        R.string.alias_sidebar_internal_person_to_person_txt, NorvoZoFragment.TAG)),

                // special config entries that don't correspond to a location in the sidebar
                Pair.create(StartScreen.LAST_USED, new ShortcutLabel("lastused", true,
                        R.string.alias_landing_page_lastused_txt, null)),
                Pair.create(StartScreen.MOST_USED, new ShortcutLabel("mostused", true,
                        R.string.alias_landing_page_mostused_txt, null))
        ))
        .toMap(pair -> pair.first, pair -> pair.second, () -> new EnumMap<>(StartScreen.class))
        .map(Collections::unmodifiableMap)
        .toBlocking().first();

        // Every label starts from a count of 0 for this manager, whatever its initial value.
        resetCounts();
        // the start screen the customer picked in the settings (their list stores it under its key)
        setCurrentScreen(PreferenceManager.getDefaultSharedPreferences(App.instance)
                .getString(App.instance.getString(R.string.preference_key_startscreen), null));
        // A null name always yields defaultScreen, so pendingScreen starts on the first active
        // screen.
        setPendingScreen(null);
    }

    /**
     * Creates the manager on the first call and returns the same one afterwards; that first call
     * needs App.instance and ResourceProvider.instance set, because the constructor reads both.
     */
    public static StartScreenManager getInstance() {
        if (instance == null) instance = new StartScreenManager();
        return instance;
    }

    public ShortcutLabel getConfig(StartScreen s) {
        return configs.get(s);
    }

    /** Records the {@code StartScreen} in the {@code StartScreenManager} so that the
     * number of times the user lands there will be incremented.
     */
    public void recordSelection(StartScreen s) {
        // s must not be null: getConfig would return null and the increment would throw
        // NullPointerException.
        lastSelected = s;
        getConfig(lastSelected).count++;
        App.instance.refreshShutdownState();
    }

    public void setStartScreen(String targetName) {
        // Records a selection only and leaves currentScreen untouched; fromName throws
        // IllegalArgumentException for an unknown name and resolves billpay, cardmgmnt and m2m
        // from the current flags.
        recordSelection(StartScreen.fromName(targetName));
    }

    /**
     * Set current screen
     */
    public void setCurrentScreen(String screenName) {
        StartScreen newScreen;
        // TextUtils.isEmpty treats null and "" alike, so both reach the final else.
        if (!TextUtils.isEmpty(screenName)) {
            // lastused and mostused are rejected before fromName runs; any other unmatched name
            // makes fromName throw IllegalArgumentException instead of falling back. For example,
            // "accounts" with ACCOUNTS active sets userSelected and picks ACCOUNTS.
            boolean isActiveChoice = !SPECIAL_SCREEN_NAMES.contains(screenName)
                                       && configs.containsKey(StartScreen.fromName(screenName))
                                       && getConfig(StartScreen.fromName(screenName)).active;
            if (isActiveChoice) {
                userSelected = true;
                newScreen = StartScreen.fromName(screenName);
            }
            else { // specified in slot, but (a) disabled or wrong or (b) special case value "most used" or "last used"
                userSelected = false;
                newScreen = defaultScreen();
            }
        }
        else { // not specified
            userSelected = false;
            newScreen = defaultScreen();
        }

        StartScreen oldScreen = currentScreen;
        currentScreen = newScreen;
        // Refreshes only on a real change after the first assignment: the constructor's call
        // starts from null and skips it, and setting ACCOUNTS while already on ACCOUNTS does
        // nothing.
        if (currentScreen != oldScreen && oldScreen != null) {
            App.instance.refreshShutdownState();
        }
    }

    /**
     * Get landing target (Fragment).
     */
    public String resolveLandingTarget() {
        // The landing is counted before the target is worked out, so it counts even when the
        // target ends up null, as for LAST_USED and MOST_USED, whose targets are null.
        recordSelection(currentScreen);
        // default
        String target = getConfig(currentScreen).target;
        // special handling
        switch (currentScreen) {
            case TELVILIA:
                // token must be non-null, since equals is called on it below.
                String pointsStatus = Account.getInstance().token;
                boolean signedUp = Account.getInstance().registered;
                boolean activated = Account.getInstance().verified;
                // All three branches require the token to equal "200". For example, token "200",
                // registered true and verified false gives TelviLiaInfoFragment. Only the
                // sign-up branch logs an analytics event.
                if (pointsStatus.equals("200") && signedUp && activated) {
                    target = TelviLiaOffersFragment.TAG;
                }
                else if (pointsStatus.equals("200") && !signedUp) {
                    Analytics.getReporter().logLevel(1835);
                    target = TelviLiaSignUpFragment.CLASS_NAME;
                }
                else if (pointsStatus.equals("200") && signedUp && !activated) {
                    target = TelviLiaInfoFragment.CLASS_NAME;
                }
                else {
                    target = null;
                }
                break;
        }
        return target;
    }

    /**
     * Set target screen - user selected, or chosen based on default logic.
     */
    public void setPendingScreen(String screenName) {
        StartScreen screen;
        // Unlike setCurrentScreen, this accepts lastused and mostused, whose labels are always
        // active, and leaves userSelected alone; a non-empty unmatched name still makes fromName
        // throw.
        if (!TextUtils.isEmpty(screenName)
                && configs.containsKey(StartScreen.fromName(screenName))
                && getConfig(StartScreen.fromName(screenName)).active) {
            screen = StartScreen.fromName(screenName);
        }
        else { // not specified, or specified, but disabled or wrong
            screen = defaultScreen();
        }
        pendingScreen = screen;
    }

    public void resetCounts() {
        // EnumMap values come in enum order; the labels are the ones held in configs, so anyone
        // holding a label sees the reset.
        for (ShortcutLabel config : configs.values()) {
            config.count = 0;
        }
    }

    public ShortcutLabel getLastSelectedConfig() {
        return getConfig(lastSelected);
    }

    /**
     * Get the number of times a screen was launched.
     * @return
     * JSON object as a string, {"screen_name": number_of_launches}
     */
    public String buildUsageJson() {
        // Output looks like {"accounts":3,"transfers":0,...}. Labels that share a title write to
        // the same key, and their counts are added together under it.
        return rx.Observable.from(configs.values())
                .filter(item -> !SPECIAL_SCREEN_NAMES.contains(item.title))
                .collect(JSONObject::new, (o, shortcutItem) -> {
                    try {
                        // optInt gives 0 for a key not yet written, so the first label with a
                        // title starts from its own count; for example, BILLPAY_BASIC at 2 then
                        // BILLPAY_FULL at 1 leaves "billpay":3.
                        o.put(shortcutItem.title, o.optInt(shortcutItem.title) + shortcutItem.count);
                    }
                    catch (JSONException e) {
                        // JSONException is checked and the collector lambda cannot throw it, so it
                        // is rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                })
                .map(JSONObject::toString)
                .toBlocking().first();
    }

// ----------------------------------------------------------------------------------------------
// Helpers
// ----------------------------------------------------------------------------------------------

    public StartScreen defaultScreen() {
        // Fails with AssertionError when that resource field is null, before any label is checked.
        if (ResourceProvider.instance.samiResources == null)
            throw new AssertionError("sami resources must be initialized for this to work");
        // Walks constants in declaration order and takes the first active one; LAST_USED is always
        // active, so the stream is never empty and single() cannot fail. For example, with
        // ACCOUNTS inactive and TRANSFERS active it returns TRANSFERS.
        return rx.Observable.from(StartScreen.values())
                .filter(s -> getConfig(s).active)
                .take(1)
                .single()
                .toBlocking()
                .first();
    }

// ----------------------------------------------------------------------------------------------
// Nested declarations
// ----------------------------------------------------------------------------------------------

    /**
     * Screens that can be chosen as the start screen.
     */
    public enum StartScreen implements CallbackMarker {
        /**
         * Declaration order is the priority defaultScreen uses, with LAST_USED as the last resort
         * before MOST_USED.
         */
        ACCOUNTS, TRANSFERS, RDC, ALLIED_BILLPAY,
        BILLPAY_BASIC, BILLPAY_FULL, BILLPAY_IPAY, BILLPAY_PAYEE,
        RALROVEL, C2C, INTERNALP2P, CARDS, CARDS_LEGACY, TELVILIA,
        APPROVALS, RETAIL_PLUS, A2A, FULL_P2P,
        M2M, P2P,
        LAST_USED, MOST_USED;

        /**
         * Maps a key name to its constant; billpay, cardmgmnt and m2m depend on flags read at call
         * time. A null name throws NullPointerException from the string switch, and any unmatched
         * name throws IllegalArgumentException.
         */
        public static StartScreen fromName(String screenName) {
            switch (screenName) {
                case "accounts":          return ACCOUNTS;
                case "transfers":         return TRANSFERS;
                case "rdc":               return RDC;
                case "picpay":            return ALLIED_BILLPAY;
                case "billpay": {
                    // keys of the enabled billpay flags, mapped to their screen
                    rx.Single enabledKeys = rx.Observable.range(0, RESOURCE_TO_SCREEN.size())
                            .map(new SlotIndexToKey(RESOURCE_TO_SCREEN))
                            .filter(new FlagValueResolver(ResourceProvider.instance))
                            .firstOrDefault(RESOURCE_TO_SCREEN.keyAt(0))
                            .toSingle();
                    // SlotIndexToKey walks keys in ascending order, FlagValueResolver keeps those
                    // whose flag is true and the first one wins; with no flag true, keyAt(0), the
                    // smallest key, is used, so one of the four billpay screens is always
                    // returned. If the full and ipay flags are both true, whichever has the
                    // smaller resource id wins.
                    rx.Single screens = enabledKeys.map(new SlotScreenResolver(RESOURCE_TO_SCREEN));
                    // The raw Single needs the cast; value() blocks until the single result
                    // arrives.
                    return (StartScreen) screens.toBlocking().value();
                }
                case "ralrovel":          return RALROVEL;
                case "c2c":               return C2C;
                // Only the legacy-UI flag decides here; the card-management flag is not consulted,
                // so the result can be a screen whose label is inactive.
                case "cardmgmnt":         return ResourceProvider.instance.getBoolean(R.string.alias_cards_should_use_legacy_ui) ? CARDS_LEGACY : CARDS;
                case "telvilia":        return TELVILIA;
                case "approvals":         return APPROVALS;
                case "fenberia":        return RETAIL_PLUS;
                case "a2a":               return A2A;
                case "p2p":               return FULL_P2P;
                // Never returns INTERNALP2P, although its label also has the key name m2m.
                case "m2m":               return ResourceProvider.instance.getBoolean(R.string.alias_is_m2m_enabled) ? M2M : P2P;
                case "lastused":          return LAST_USED;
                case "mostused":          return MOST_USED;
                default: break;
            }
            throw new IllegalArgumentException("unknown start screen name - " + screenName);
        }

        /**
         * Keys are the resource ids of the billpay flags; the capacity only sizes the initial
         * storage for these four entries.
         */
        public static final SparseArray<StartScreen> RESOURCE_TO_SCREEN = new SparseArray<>(6);
        static {
            // used only for the billpay-selection logic
            // entries are looked up in ascending key order
            RESOURCE_TO_SCREEN.put(R.string.alias_is_billpayment_enabled,          BILLPAY_BASIC);
            RESOURCE_TO_SCREEN.put(R.string.alias_is_fullbillpayment_enabled,      BILLPAY_FULL);
            RESOURCE_TO_SCREEN.put(R.string.alias_is_billpayment_ipay_enabled,     BILLPAY_IPAY);
            RESOURCE_TO_SCREEN.put(R.string.alias_is_payee_billpay_enabled,        BILLPAY_PAYEE);
        }

    }

}
