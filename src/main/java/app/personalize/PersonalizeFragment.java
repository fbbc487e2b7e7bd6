/*
 * Builds and drives a settings screen for start screen, language, login type, PIN login,
 * background sync, app shortcuts and per-account nickname and visibility. onCreatePreferences
 * inflates the preference XML and either configures or removes each entry according to resource
 * flags. onStart then builds the confirmation dialogs and subscribes to their buttons. User
 * changes that need the server are turned into requests queued on the call manager. onResult
 * receives request and result codes and only then writes the cached choice into the preference,
 * shows a snackbar or an error, and refreshes the account list or shortcuts.
 */
package app.personalize;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.pioneer.R;
import com.dortevik.sami.smarttext.SmartTextControllerService;
import com.dortevik.widgets.balance.BalanceWidgetProvider;

import app.alias.ResourceProvider;
import app.api.request.AccountNicknameUpdateRequest;
import app.api.request.AccountsRequest;
import app.api.request.DeletePinRequest;
import app.api.request.FingerprintSessionRequest;
import app.api.request.LoadStartScreenTask;
import app.api.request.SaveCredentialTask;
import app.api.request.UpdateCustomerPreferenceTask;
import app.api.request.UpdatePinRequest;
import app.api.request.UpdateProductInstancePreferenceRequest;
import app.widget.BalanceWidgetUpdater;
import app.shortcuts.ShortcutItem;
import app.account.model.Account;
import app.account.model.Transaction;
import app.payments.parser.PaymentJsonParser;
import e.g.f.l.language.LanguageInfo;
import app.res.Analytics;
import app.res.FingerprintHelper;
import app.res.LoginType;
import app.res.LoginTypeManager;
import app.res.PinSessionChecker;
import app.res.SessionConfig;
import app.res.ShortcutPublisher;
import app.res.StringRes;
import errors.EnumCaseError;
import text.format.MoneyFormats;
import app.ui.base.AppShortcuts;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.branding.ScreenEnabledExtractor;
import app.branding.ScreenEnabledFlagExtractor;
import app.branding.ScreenNameExtractor;
import app.branding.ScreenTitleExtractor;
import app.branding.StartScreenManager;
import login.fingerprint.FingerprintLoginDialog;
import app.dorvonor.dialog.AccountOrderDialog;
import app.dorvonor.dialog.AccountPreferenceDialog;
import app.dorvonor.dialog.PinCreateDialog;
import app.dorvonor.dialog.DorvoNorDialogFragment;
import app.sync.interval.SyncInterval;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the change listener and click listener for most of its own preferences. The login type
 * and sync interval lists get their own lambdas instead. It also acts as the fingerprint dialog
 * callback target.
 */
public class PersonalizeFragment extends BaseFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, FingerprintLoginDialog.Callback {

    /**
     * Canonical class name, usable as a fragment tag.
     */
    public static final String TAG = PersonalizeFragment.class.getCanonicalName();

    /**
     * The eight dialogs below are created and subscribed in onStart, not at construction, so they
     * are null until the fragment has started.
     */
    public ResultDialog pinEnableDialog;
    public ResultDialog pinDisableDialog;
    public ResultDialog pinMismatchDialog;
    public ResultDialog languageChangedDialog;
    public ResultDialog fingerprintSuccessDialog;
    public ResultDialog syncEnabledDialog;
    public ResultDialog smartTextDialog;
    public ResultDialog fingerprintActionDialog;

    /**
     * Language code picked in the list, held until the user confirms the restart dialog; the list
     * itself is never changed directly because onPreferenceChange returns false.
     */
    public String languageValue;
    /**
     * Start screen key picked by the user, held while LoadStartScreenTask runs and written into
     * the preference only by the result code 200 path of request code 4.
     */
    public String startScreenValue;

    /**
     * Looked up in onStart; it is null when onCreatePreferences removed the login type list
     * because only one login type was available.
     */
    public ListPreference loginTypePreference;
    /**
     * Login type name chosen in the list, applied to loginTypePreference only by the result code
     * 200 path of request code 5.
     */
    public String loginTypeValue;
    /**
     * Assigned in onCreatePreferences and read later by onStart, configureSyncInterval and
     * configureAppShortcutPref, so those must run after it.
     */
    public PreferenceCategory generalCategory;
    /**
     * Kept so the 7601 success path can rebuild the account rows; it stays set even when the
     * category is removed from the screen.
     */
    public PreferenceCategory accountsCategory;

    /**
     * Dispatches on the request code first and then on the result code. For every request, result
     * code 201 shows the EXTRA_TEXT message as an error, and result code 200 applies the change
     * locally. Any other pair falls through with no effect.
     */
    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle resultData) {
        switch (requestCode) {
            // Request code 1: the 200 path retitles the matching account row, but only when
            // VALUE_TYPE is NICKNAME.
            case 1:
                final String valueType = resultData
                        .getString("com.dortevik.intent.extra.VALUE_TYPE");
                switch (resultCode) {
                    case 200:
                        // The constant is written first so a missing VALUE_TYPE extra is checked
                        // for null before equals.
                        if (valueType != null && valueType.equals("NICKNAME")) {
                            // The account is looked up again by the KEY extra so the row key can
                            // be rebuilt from its account number.
                            final Transaction account = App.instance.getListener().findItem(resultData
                                    .getString("com.dortevik.intent.extra.KEY"));

                            // Row keys follow the format set in populateAccounts, the account key
                            // string plus "_" plus the account number; account number 1234 gives
                            // "<key>_1234".
                            findPreference(getString(R.string.preference_key_account) +
                                    "_" + account.accountNumber).setTitle(resultData
                                    .getString("com.dortevik.intent.extra.VALUE"));
                        }
                        // Notifies the adapter so the recycled row redraws with the new title
                        // before the account list is reloaded.
                        getListView().getAdapter().notifyDataSetChanged();
                        makeSnackbar(resultData.getString(Intent.EXTRA_TEXT));
                        refreshAccountList();
                        break;
                    case 201:
                        showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // Request code 2: on success the title comes from the ACCOUNT_NICKNAME extra, not from
            // VALUE.
            case 2:
                switch (resultCode) {
                    case 200:
                        final Transaction account = App.instance.getListener().findItem(resultData
                                .getString("com.dortevik.intent.extra.KEY"));
                        findPreference(getString(R.string.preference_key_account) +
                                "_" + account.accountNumber).setTitle(resultData
                                .getString("com.dortevik.extra.ACCOUNT_NICKNAME"));
                        getListView().getAdapter().notifyDataSetChanged();
                        makeSnackbar(resultData.getString(Intent.EXTRA_TEXT));
                        refreshAccountList();
                        break;
                    case 201:
                        // Even on result code 201 the nickname may have been saved, which the
                        // ACCOUNT_NICKNAME_UPDATE flag reports. In that case the row is retitled
                        // and the list reloaded before the error is shown.
                        if (resultData.getBoolean("com.dortevik.extra.ACCOUNT_NICKNAME_UPDATE")) {
                            final Transaction accountModel = App.instance.getListener().findItem(resultData
                                    .getString("com.dortevik.intent.extra.KEY"));
                            findPreference(getString(R.string.preference_key_account) +
                                    "_" + accountModel.accountNumber).setTitle(resultData
                                    .getString("com.dortevik.extra.ACCOUNT_NICKNAME"));
                            getListView().getAdapter().notifyDataSetChanged();
                            refreshAccountList();
                        }
                        showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // Request code 3 only reports the outcome and reloads the accounts; no preference is
            // touched.
            case 3:
                switch (resultCode) {
                    case 200:
                        makeSnackbar(resultData.getString(Intent.EXTRA_TEXT));
                        refreshAccountList();
                        break;
                    case 201:
                        showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // Request code 7601: after a primary account change the summary is redrawn from the
            // first item of the account list, which is treated as the primary account.
            case 7601:
                switch (resultCode) {
                    case 200:
                        final Preference primaryPrefs = findPreference(
                                getString(R.string.preference_key_primary_account));

                        // The primary account row may have been removed in onCreatePreferences, so
                        // it is null-checked before the summary is set.
                        if (primaryPrefs != null) {
                            final String describedAccount = PaymentJsonParser.describeAccount((Account) ((List) App.instance.getListener().getAllItems().value).get(0)).toString();
                            primaryPrefs.setSummary(describedAccount);
                        }

                        // Rebuilds every account row, because the change can reorder the accounts.
                        populateAccounts(accountsCategory, ResourceProvider.instance);

                        // If bg polling is off, we have to check to see if shortcuts were used
                        final SyncInterval syncInterval = SyncInterval.fromPreferences(getActivity());
                        final boolean useShortcuts = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("preference_key_app_shortcut_sync", false);

                        // Shortcuts are rebuilt from accounts only when background sync is on and
                        // the shortcut checkbox is ticked. Otherwise updateAppShortcuts(false)
                        // publishes the fixed list.
                        final boolean publishShortcuts = syncInterval != SyncInterval.DISABLED && useShortcuts;
                        updateAppShortcuts(publishShortcuts);
                        break;
                    case 201:
                        showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // Request code 4: the start screen change is accepted, so the cached startScreenValue
            // is written to the list and to StartScreenManager.
            case 4:
                switch (resultCode) {
                    case 200:
                        final ListPreference startScreen = (ListPreference) generalCategory.findPreference(
                                getString(R.string.preference_key_startscreen));
                        // Use the cached value for now
                        startScreen.setValue(startScreenValue);
                        // Both the start screen and the current screen are set, so the choice
                        // takes effect on the next landing and does not wait for a restart.
                        StartScreenManager.getInstance().setStartScreen(startScreenValue);
                        StartScreenManager.getInstance().setCurrentScreen(startScreenValue); // the next landing opens it
                        makeSnackbar(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                    case 201:
                        showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // Request code 5: the saved login type can change whether background sync is allowed,
            // so the sync entry is rebuilt before the login type value is applied.
            case 5:
                switch (resultCode) {
                    case 200:
                        configureSyncInterval();

                        // When sync is no longer allowed, every scheduled task is cancelled and
                        // the account-based shortcuts are replaced by the fixed list.
                        if (!App.isBackgroundSyncEnabled()) {
                            final SmartTextControllerService scheduler = new SmartTextControllerService();
                            scheduler.cancelAllTasks(getActivity());
                            updateAppShortcuts(false);
                        }
                        loginTypePreference.setValue(loginTypeValue);
                        makeSnackbar(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                    case 201:
                        showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // Request codes 6 and 7 share one handler: 6 turns PIN login on and 7 turns it off.
            case 6:
            case 7:
                switch (resultCode) {
                    case 200:
                        // Example: a result for request code 7 gives shouldEnable false, clears
                        // pinSessionEnabledForUser and shows the disabled message.
                        final boolean shouldEnable = requestCode == 6;

                        // The user flag is stored before setPinSummary runs, so the enable or
                        // disable title it picks can reflect the new state.
                        ResourceProvider.instance.config.pinSessionEnabledForUser = shouldEnable;

                        final Preference pref = findPreference(
                                getString(R.string.preference_key_pin));
                        if (pref != null) {
                            setPinSummary(pref);
                        }

                        final int stringRes = shouldEnable ? R.string.alias_personalize_pin_login_enabled_success_txt :
                                R.string.alias_personalize_pin_login_disabled_success_txt;
                        final String snackbarMessage = ResourceProvider.instance.getText(stringRes);
                        makeSnackbar(snackbarMessage);
                        break;
                    case 201:
                        showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // Request code 99905 has three outcomes. A success with enrollment selects fingerprint
            // login. A success without a stored fingerprint token means the terms were declined.
            // Anything else is an error.
            case 99905:
                if ((resultCode == 200)
                        && FingerprintSessionRequest.wasEnrollmentPerformed(resultData)) {
                    loginTypePreference.setValue(LoginType.FINGERPRINTLOGIN.name());
                    Analytics.getReporter().logLevel(2185);
                    fingerprintSuccessDialog.showIfNotAdded(getFragmentManager());
                } else if ((resultCode == 200)
                        && !new FingerprintHelper(App.instance.getApplicationContext())
                        .hasFingerprintToken()) {
                    // Not cancelable, so the user has to acknowledge the declined terms.
                    final DialogConfig config = new DialogConfig();
                    config.cancelable = false;
                    config.setMessage(R.string.alias_fingerprint_terms_declined_dialog_txt);
                    config.setPositiveText(R.string.alias_global_usermsgbuttonacknowledge_txt);

                    final ResultDialog termsDeclinedDialog = ResultDialog.create(getFragmentManager(), "terms_declined_dialog",
                            config);
                    termsDeclinedDialog.showIfNotAdded(getFragmentManager());
                } else {
                    Analytics.getReporter().logLevel(2186);
                    showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                }

                break;
        }
    }

    /**
     * Shows the shortcut checkbox only on API 25 (N_MR1) and later, where launcher app shortcuts
     * exist, and only when shouldEnable is true; otherwise it removes the checkbox if present. The
     * existing checkbox is reused, so repeated calls never add a second one.
     */
    public final void configureAppShortcutPref(final boolean shouldEnable) {
        final androidx.preference.CheckBoxPreference shortcutPreference = (androidx.preference.CheckBoxPreference) generalCategory.findPreference(getString(R.string.preference_key_app_shortcut_sync));
        final boolean unset = shortcutPreference == null;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) && shouldEnable) {
            final androidx.preference.CheckBoxPreference pref = unset ? new androidx.preference.CheckBoxPreference(getActivity(), null) : shortcutPreference;

            // Persistent under the shared shortcut key, so the ticked state survives and can be
            // read back from default shared preferences by onResult and the sync listener.
            pref.setPersistent(true);
            pref.setKey(getString(R.string.preference_key_app_shortcut_sync));
            final String title = ResourceProvider.instance.getText(R.string.alias_sync_app_shortcuts_label_txt);
            pref.setTitle(title);

            // Routes ticks to onPreferenceChange, which republishes the shortcuts right away.
            pref.setOnPreferenceChangeListener(this);

            if (unset) {
                generalCategory.addPreference(pref);
            }
        } else {
            if (!unset) {
                generalCategory.removePreference(shortcutPreference);
            }
        }
    }

    /**
     * publishShortcuts true builds shortcuts from the current accounts; false publishes only the
     * filtered and sorted fixed AppShortcuts list. Below API 25 nothing happens.
     */
    public final void updateAppShortcuts(final boolean publishShortcuts) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            final List<ShortcutItem> shortcutItems = publishShortcuts ?
                    ShortcutItem.buildShortcuts(AppShortcuts.SHORTCUTS, new ArrayList<>(App.instance.getListener().getCurrentItems())) :
                    ShortcutItem.filterAndSort(AppShortcuts.SHORTCUTS);

            ShortcutPublisher.publishDynamicShortcuts(getActivity(), shortcutItems);
        }
    }

    /**
     * performClick reopens the list dialog. It is a restricted androidx API, hence the lint
     * suppression. It is used to put the picker back in front of the user after a declined
     * confirmation.
     */
    @SuppressLint("RestrictedApi")
    public static void refreshPreference(final Preference pref) {
        pref.performClick();
    }

    /**
     * Button handler for a login type confirmation dialog; the dialog's payload must already hold
     * the chosen LoginType when the positive button is pressed.
     */
    public class DialogResultHandler implements rx.functions.Action1 {
        public final int acceptCode;
        public final int declineCode;
        public final ListPreference pref;
        public final ResultDialog dialog;

        @Override
        public void call(Object value) {
            // Button values other than POSITIVE and NEGATIVE hit the AssertionError.
            switch ((ResultDialog.ButtonType) value) {
                case POSITIVE:
                    Analytics.getReporter().logLevel(acceptCode);
                    // Accepting saves the payload's login type with logIn true; the list value
                    // itself is updated later, in the result code 5 path.
                    setSetting(LoginType.nameOf((LoginType) dialog.getPayload()), true);
                    break;
                case NEGATIVE:
                    Analytics.getReporter().logLevel(declineCode);
                    // Declining reopens the picker so the user can choose again. The list still
                    // shows the old value because the change listener returned false.
                    refreshPreference(pref);
                    break;
                default:
                    throw new AssertionError("unhandled enum constant");
            }
        }

        public DialogResultHandler(ResultDialog dialog, ListPreference pref, int acceptCode, int declineCode) {
            this.dialog = dialog;
            this.pref = pref;
            this.acceptCode = acceptCode;
            this.declineCode = declineCode;
        }
    }

    public final void refreshAccountList() {
        // Reloads the accounts through the call manager; the three arguments match the other
        // request calls in this class.
        getCallManager().loadRequest(false, new AccountsRequest(), false);
    }

    /**
     * Every feature flag either configures its preference or removes it from the inflated screen,
     * so the XML has to declare every entry up front.
     */
    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        setPreferencesFromResource(R.xml.personalize, rootKey);

        final ResourceProvider resources = ResourceProvider.instance;

        // Stored in the field before any helper below runs, because configureSyncInterval and the
        // shortcut code look preferences up through it.
        generalCategory = (PreferenceCategory) getPreferenceScreen().findPreference("generalSettingsCategory");
        generalCategory.setTitle(resources.getText(R.string.alias_personalize_titlegeneralsettings_txt));

        final Preference primaryPrefs = generalCategory.findPreference(getString(R.string.preference_key_primary_account));
        // The non-empty check guards the get(0) below; with no accounts, the primary account row
        // is removed even when the feature is on.
        if (resources.getBoolean(R.string.alias_is_primaryaccountselection_enabled, false) && !((List) App.instance.getListener().getAllItems().value).isEmpty()) {
            primaryPrefs.setTitle(resources.getText(R.string.alias_personalize_titleprimaryaccount_txt));

            final String describedAccount = PaymentJsonParser.describeAccount((Account) ((List) App.instance.getListener().getAllItems().value).get(0)).toString();
            primaryPrefs.setSummary(describedAccount);

            primaryPrefs.setOnPreferenceClickListener(this);
        } else {
            generalCategory.removePreference(primaryPrefs);
        }

        final ListPreference startScreenPrefs = (ListPreference) generalCategory.findPreference(getString(R.string.preference_key_startscreen));
        if (resources.getBoolean(R.string.alias_is_custom_start_screen_enabled)) {
            startScreenPrefs.setTitle(resources.getText(R.string.alias_personalize_titlestartscreen_txt));
            startScreenPrefs.setDialogTitle(resources.getText(R.string.alias_personalize_titlestartscreen_txt));

            final StartScreenManager manager = StartScreenManager.getInstance();

            // Populate the list
            startScreenPrefs.setEntries((CharSequence[]) ((List) rx.Observable.from(manager.configs.values())
                    .filter(new ScreenEnabledFlagExtractor(manager))
                    .map(new ScreenTitleExtractor(manager))
                    .toList()
                    .toBlocking()
                    .first()).toArray(new CharSequence[0]));

            startScreenPrefs.setEntryValues((CharSequence[]) ((List) rx.Observable.from(manager.configs.values())
                    .filter(new ScreenEnabledExtractor(manager))
                    .map(new ScreenNameExtractor(manager))
                    .toList()
                    .toBlocking()
                    .first()).toArray(new CharSequence[0]));

            // Preselects the list from the manager's current screen config.
            startScreenPrefs.setValue(manager.getConfig(manager.currentScreen).title);

            startScreenPrefs.setOnPreferenceChangeListener(this);
            startScreenPrefs.setOnPreferenceClickListener(this);
        }
        else {
            generalCategory.removePreference(startScreenPrefs);
        }

        final ListPreference languagePref = (ListPreference) generalCategory.findPreference(Analytics.getLanguagePreferenceKey());

        if (resources.samiResources.isLanguagesEnabled()) {
            languagePref.setTitle(resources.getText(R.string.alias_personalize_titlelanguages_txt));
            languagePref.setDialogTitle(resources.getText(R.string.alias_personalize_titlelanguages_txt));

            // Names and codes are taken from the same list in the same order, so display name i
            // always pairs with language code i.
            final List<LanguageInfo> languages = ResourceProvider.instance.samiResources.getLanguages();
            final List<CharSequence> titles = new ArrayList<>();

            for (LanguageInfo language : languages) {
                titles.add(language.getName());
            }
            languagePref.setEntries(titles.toArray(new String[titles.size()]));

            final List<CharSequence> values = new ArrayList<>();

            for (LanguageInfo language : languages) {
                values.add(language.getLanguageCode());
            }
            languagePref.setEntryValues(values.toArray(new String[values.size()]));

            // Selects the stored language only if its code is among the entry values; otherwise
            // the list keeps its existing value.
            selectListValue(languagePref, Analytics.getLanguagePreference());

            languagePref.setOnPreferenceChangeListener(this);
            languagePref.setOnPreferenceClickListener(this);
        }
        else {
            generalCategory.removePreference(languagePref);
        }

        final Preference dorvoNorPref = generalCategory.findPreference(getString(R.string.preference_key_dorvonor));
        if (resources.getBoolean(R.string.alias_is_text_banking_enabled)) {
            dorvoNorPref.setTitle(resources.getText(R.string.alias_personalize_titletextbanking_txt));

            setDorvoNorSummary(dorvoNorPref, resources);

            dorvoNorPref.setOnPreferenceClickListener(this);
            generalCategory.addPreference(dorvoNorPref);
        } else {
            generalCategory.removePreference(dorvoNorPref);
        }

        // Login Type Selection
        final LoginTypeManager mgr = new LoginTypeManager(requireContext());
        // Password is always offered, and the other types are added only when their managers
        // report them enabled. EnumSet iterates in declaration order, which fixes the order of the
        // list entries.
        final EnumSet<LoginType> loginTypes = EnumSet.of(LoginType.PASSWORD);

        if (mgr.fingerprintManager.isFingerprintEnabled()) {
            loginTypes.add(LoginType.FINGERPRINTLOGIN);
        }

        if (mgr.autoLoginManager.isAutoLoginEnabled()) {
            loginTypes.add(LoginType.AUTOLOGIN);
        }

        final int size = loginTypes.size();

        final ListPreference loginTypePrefs = (ListPreference) generalCategory.findPreference(mgr.getLoginTypeKey());
        // With password as the only option, there is nothing to choose, so the list is removed;
        // loginTypePreference in onStart is then null.
        if (size <= 1) {
             generalCategory.removePreference(loginTypePrefs);
        } else {
            final String title = resources.getText(R.string.alias_personalize_login_type_settings_label_txt);
            loginTypePrefs.setTitle(title);
            loginTypePrefs.setDialogTitle(title);

            // Example: with fingerprint enabled and auto login disabled, size is 2, and the labels
            // and names of PASSWORD and FINGERPRINTLOGIN fill slots 0 and 1 in declaration order.
            final CharSequence[] loginTypeEntries = new CharSequence[size];
            final CharSequence[] loginTypeValues = new CharSequence[size];

            int position = 0;
            for (final LoginType type : loginTypes) {
                // Labels come from toString and values from name(); LoginType.parse in the
                // listener reads the name back.
                loginTypeEntries[position] =  type.toString();
                loginTypeValues[position] = type.name();

                position++;
            }

            loginTypePrefs.setEntries(loginTypeEntries);
            loginTypePrefs.setEntryValues(loginTypeValues);
            selectListValue(loginTypePrefs, mgr.getCurrentLoginType().name());
            // Always returns false, so the framework never stores the pick. The new value is
            // cached in loginTypeValue and applied only after the request or dialog flow succeeds.
            loginTypePrefs.setOnPreferenceChangeListener((preference, value) -> {
                loginTypeValue = (String)value;
                final ListPreference listPreference = (ListPreference) preference;
                final String oldValue = listPreference.getValue();

                if (!value.equals(oldValue)) {

                    final LoginType choice = LoginType.parse(value.toString());

                    ResultDialog dialog;
                    switch (choice) {
                        case PASSWORD:
                            Analytics.getReporter().logLevel(1332);
                            // Switching to password sends the old login type name with logIn
                            // false, and needs no confirmation dialog.
                            setSetting(oldValue, false);
                            break;
                        case AUTOLOGIN:
                            Analytics.getReporter().logLevel(1329);
                            dialog = smartTextDialog;
                            // The choice is put on the dialog as its payload so
                            // DialogResultHandler knows which type to save on confirmation.
                            dialog.setPayload(choice);
                            dialog.showIfNotAdded(getFragmentManager());
                            break;
                        case FINGERPRINTLOGIN:
                            Analytics.getReporter().logLevel(1329);
                            // Fingerprint login needs a secure lock screen; without one the user
                            // is shown the action-required dialog instead.
                            final boolean canProceed = mgr.fingerprintManager.isKeyguardSecure();
                            if (canProceed) {
                                final FingerprintLoginDialog fingerprintLoginDialog = new FingerprintLoginDialog();
                                // The fingerprint dialog is pointed back at this fragment, which
                                // implements its Callback.
                                fingerprintLoginDialog.setTargetFragment(this, -1);
                                fingerprintLoginDialog.show(getFragmentManager(), FingerprintLoginDialog.className);
                                return false;
                            }
                            else {
                                dialog = fingerprintActionDialog;
                                dialog.setPayload(choice);
                                dialog.showIfNotAdded(getFragmentManager());
                            }
                            break;
                        default:
                            throw new EnumCaseError(choice);
                    }
                }
                return false;
            });
            // Clears any click listener, so a tap only opens the list and the choice arrives
            // through the change listener above.
            loginTypePrefs.setOnPreferenceClickListener(null);
        }

        final Preference pinPrefs = generalCategory.findPreference(getString(R.string.preference_key_pin));
        final ResourceProvider resourceProvider = ResourceProvider.instance;
        // PIN login appears only when the resource flag is on and the device supports PIN
        // sessions.
        final boolean shouldShow = resourceProvider.getBoolean(R.string.alias_is_pinsession_enabled, false) &&
                resourceProvider.config.pinSessionEnabledForDevice;

        if (shouldShow) {
            setPinSummary(pinPrefs);
            pinPrefs.setOnPreferenceClickListener(this);
        } else {
            generalCategory.removePreference(pinPrefs);
        }

        // Adds or removes the sync interval list and the shortcut checkbox according to whether
        // background sync is allowed.
        configureSyncInterval();

        accountsCategory = (PreferenceCategory) getPreferenceScreen().findPreference("accountSettingsCategory");
        // Account rows appear when nicknames or hiding are enabled; otherwise the whole category
        // is removed from the screen.
        if (resources.getBoolean(R.string.alias_is_accountnickname_enabled) || resources.getBoolean(R.string.alias_is_hideaccount_enabled)) {
            accountsCategory.setTitle(resources.getText(R.string.alias_personalize_titleaccountsettings_txt));
            populateAccounts(accountsCategory, resources);
        } else {
            getPreferenceScreen().removePreference(accountsCategory);
        }
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        final String key = preference.getKey();

        //Start Screen change
        if (key.equals(getString(R.string.preference_key_startscreen))) {
            Analytics.getReporter().logLevel(1844);
            // Choosing the entry that is already selected logs the open but sends no request.
            if (!newValue.equals(((ListPreference) preference).getValue())) {
                startScreenValue = (String) newValue;
                final String selectedStartScreen = startScreenValue;
                Analytics.getReporter().logLevel(1845);
                // The outcome arrives under request code 4, which writes startScreenValue into the
                // list.
                getCallManager().loadRequest(false, new LoadStartScreenTask(selectedStartScreen), false);

            }

            return false;
        }
        else if (key.equals(SessionConfig.getInstance().getContext().getString(StringRes.preference_key_language))) {

            Analytics.getReporter().logLevel(1217);
            if (!newValue.equals(((ListPreference) preference).getValue())) {
                languageValue = (String) newValue;
                // Nothing is saved until the user confirms the restart dialog wired up in onStart.
                languageChangedDialog.showIfNotAdded(getFragmentManager());
            }

            return false;
        }
        else if (key.equals(getString(R.string.preference_key_app_shortcut_sync))) {
            // The checkbox is published on tick, and true is returned so the new state is
            // persisted.
            if (newValue instanceof Boolean) {
                final boolean useShortcuts = (Boolean) newValue;
                updateAppShortcuts(useShortcuts);
            }
            return true;
        }

        // Any other key registered with this listener ends here and throws.
        throw new RuntimeException();
    }

    /**
     * The PIN title offers the opposite of the current state: "disable" when a PIN session is
     * required, and "enable" otherwise.
     */
    public final void setPinSummary(final Preference pinPrefs) {
        final ResourceProvider resources = ResourceProvider.instance;
        final PinSessionChecker checker = new PinSessionChecker();
        final int titleResId = checker.isPinSessionRequired() ? R.string.alias_personalize_titlepindisable_txt :
                R.string.alias_personalize_titlepinenable_txt;
        final String description = resources.getText(titleResId);
        pinPrefs.setTitle(description);
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        if (getString(R.string.preference_key_pin).equals(preference.getKey())) {

            Analytics.getReporter().logLevel(1732);

            final ResourceProvider resourceProvider = ResourceProvider.instance;
            final PinSessionChecker checker = new PinSessionChecker();

            // When a PIN session is already required, the click turns it off; otherwise the click
            // starts PIN creation.
            if (checker.isPinSessionRequired()) {
                // An empty confirmation text in the resources skips the confirmation dialog and
                // resets the PIN at once.
                if (TextUtils.isEmpty(resourceProvider.getText(R.string.alias_personalize_confirmpinloginoff_txt))) {
                    resetPinLogin();
                } else {
                    pinDisableDialog.showIfNotAdded(getFragmentManager());
                }
            } else {
                if (TextUtils.isEmpty(resourceProvider.getText(R.string.alias_personalize_confirmpinloginon_txt))) {
                    // Same rule for enabling: an empty confirmation text opens the PIN create
                    // dialog directly.
                    showDialog(603);
                } else {
                    pinEnableDialog.showIfNotAdded(getFragmentManager());
                }
            }

            return true;
        }

        if (getString(R.string.preference_key_primary_account).equals(preference.getKey())) {
            Analytics.getReporter().logLevel(1216);
            final AccountOrderDialog bankAccountDialogFragment = new AccountOrderDialog();
            // The dialogs are shown on the activity's fragment manager, not this fragment's child
            // manager.
            bankAccountDialogFragment.show(getActivity().getSupportFragmentManager(), AccountOrderDialog.TAG);
            return true;
        } else if (getString(R.string.preference_key_dorvonor).equals(preference.getKey())) {
            final DorvoNorDialogFragment dorvoNorDialogFragment = new DorvoNorDialogFragment();
            dorvoNorDialogFragment.show(getActivity().getSupportFragmentManager(), DorvoNorDialogFragment.TAG);
            return true;
        }

        return false;
    }

    /**
     * Builds the sync interval list when background sync is allowed and removes it when it is not.
     * Then it shows or hides the shortcut checkbox to match the stored interval.
     */
    public final void configureSyncInterval() {
        final boolean isSyncAllowed = App.instance.isBackgroundSyncEnabled();
        ListPreference pref = (ListPreference) generalCategory.findPreference(getString(R.string.preference_key_sync_interval));
        boolean isSyncMissing = pref == null;

        if (isSyncAllowed) {
            // The existing list is reused, so calling this again from onResult only refreshes its
            // entries and listener.
            pref = isSyncMissing ? new ListPreference(getActivity(), null) : pref;
            // EnumSet.allOf lists every interval in declaration order, and slot 0 of values
            // becomes the default.
            final Collection<SyncInterval> intervals = EnumSet.allOf(SyncInterval.class);

            final int size = intervals.size();

            pref.setPersistent(true);
            pref.setKey(getString(R.string.preference_key_sync_interval));
            final String title = ResourceProvider.instance.getText(R.string.alias_sync_interval_setting_txt);
            pref.setTitle(title);
            pref.setDialogTitle(title);

            final CharSequence[] labels = new CharSequence[size];
            final CharSequence[] values = new CharSequence[size];

            int position = 0;
            for (SyncInterval interval : intervals) {
                labels[position] = interval.label;
                values[position] = interval.key;

                position++;
            }
            pref.setEntries(labels);
            pref.setEntryValues(values);
            pref.setDefaultValue(values[0]);
            // Intervene if the selection was actually changed from the old value
            pref.setOnPreferenceChangeListener((preference, value) -> {
                final SyncInterval before;

                final String newValue = (String) value; // The new pref value
                final ListPreference listPreference = (ListPreference) preference;
                final String oldValue = listPreference.getValue(); // Was before

                if (!value.equals(oldValue)) {
                    final SyncInterval now = SyncInterval.fromKey(newValue);
                    before = SyncInterval.fromKey(oldValue);

                    final SmartTextControllerService scheduler = new SmartTextControllerService();
                    // Existing AccountsRequest sync tasks are cancelled before any new one is
                    // scheduled, so an interval change replaces the periodic task instead of
                    // adding one.
                    scheduler.cancelSyncTasks(getActivity(), AccountsRequest.class);

                    // Tell the balance widget about the change in state
                    BalanceWidgetProvider.refreshWidgetState(now);

                    // Any interval other than DISABLED shows the shortcut checkbox, republishes
                    // shortcuts if it is ticked, and schedules the sync every intervalSeconds
                    // seconds.
                    if (now != SyncInterval.DISABLED) {

                        configureAppShortcutPref(true);
                        final boolean isShortcutSyncEnabled = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .getBoolean(getString(R.string.preference_key_app_shortcut_sync), false);
                        if (isShortcutSyncEnabled) {
                            updateAppShortcuts(true);
                        }

                        scheduler.schedulePeriodicSync(getActivity(),
                                (Class) AccountsRequest.class, now.intervalSeconds, TimeUnit.SECONDS, (Class) BalanceWidgetUpdater.class);

                        // The info dialog appears only on the switch from DISABLED to an active
                        // interval, not when moving between two active intervals.
                        if (before == SyncInterval.DISABLED) {
                            syncEnabledDialog.showIfNotAdded(getFragmentManager());
                        }
                    } else {

                        // Disabling sync publishes the fixed shortcut list first and then hides
                        // the checkbox.
                        updateAppShortcuts(false);
                        configureAppShortcutPref(false);
                    }
                }

                return true;
            });

            // A newly created list is added to the category only once.
            if (isSyncMissing) {
                generalCategory.addPreference(pref);
            }
        } else if (!isSyncMissing) {
            generalCategory.removePreference(pref);
        }

        // The checkbox needs both permission for background sync and a stored interval other than
        // DISABLED.
        final boolean showCheckbox = isSyncAllowed && SyncInterval.fromPreferences(getActivity()) != SyncInterval.DISABLED;

        configureAppShortcutPref(showCheckbox);

        BalanceWidgetProvider.isSyncEnabled();
    }

    /**
     * Sends the hidden flag as the string "true" or "false" under the HIDDEN preference of the
     * account number.
     */
    public void setAccountHidden(final Transaction account, final Boolean hidden) {
        Analytics.getReporter().logLevel(1325);
        getCallManager().loadRequest(false, new UpdateProductInstancePreferenceRequest(account.accountNumber, "HIDDEN", String.valueOf(hidden)), false);
    }

    /**
     * Sends the nickname and the hidden flag for one account in a single request.
     */
    public void updateAccountSetting(final Transaction account, final String nickname, final Boolean hidden) {
        Analytics.getReporter().logLevel(1325);
        getCallManager().loadRequest(false, new AccountNicknameUpdateRequest(account.accountNumber, nickname, String.valueOf(hidden)),false);
    }

    /**
     * Queues PIN deletion; request codes 6 and 7 in onResult then update pinSessionEnabledForUser
     * and the PIN title.
     */
    public final void resetPinLogin() {
        Analytics.getReporter().logLevel(1730);
        getCallManager().loadRequest(false, new DeletePinRequest(), false);
    }

    /**
     * Logs and queues an UpdatePinRequest carrying the given pin.
     */
    public void updateAccountSummary(final String pin) {
        Analytics.getReporter().logLevel(1731);
        getCallManager().loadRequest(false, new UpdatePinRequest(pin), false);
    }

    /**
     * Saves the given login type name through SaveCredentialTask; logIn is true after a confirmed
     * dialog and false when switching back to password.
     */
    public void setSetting(final String newValue, boolean logIn) {
        getCallManager().loadRequest(false, new SaveCredentialTask(newValue, logIn), false);
    }

    public void updatePrimaryAccount(String accountKey) {
        Analytics.getReporter().logLevel(1321);
        getCallManager().loadRequest(false, new UpdateCustomerPreferenceTask(accountKey), false);
    }

    /**
     * The summary shows whichever configured phones exist, or a "no account selected" text when
     * neither does. With both set, they appear on two lines, phoneOne then phoneTwo.
     */
    public void setDorvoNorSummary(final Preference dorvoNorPref, final ResourceProvider resources) {
        final String phoneOne = resources.config.dorvoNorPhone1;
        final String phoneTwo = resources.config.dorvoNorPhone2;
        String summaryString = null;
        if (phoneOne == null && phoneTwo == null) {
            summaryString = resources.getText(R.string.alias_dorvonor_summary_no_account_selected_txt);
        } else if (phoneOne != null && phoneTwo != null) {
            summaryString = StringUtils.concat(phoneOne, "\n", phoneTwo);
        } else if (phoneOne == null) {
            summaryString = phoneTwo;
        } else {
            summaryString = phoneOne;
        }

        dorvoNorPref.setSummary(summaryString);
    }

    public void updateAccountNickname(final Transaction account, final String newValue) {
        Analytics.getReporter().logLevel(1327);
        getCallManager().loadRequest(false, new UpdateProductInstancePreferenceRequest(account.accountNumber, "NICKNAME", newValue), false);
    }

    /**
     * Wraps the standard adapter to adjust each row after the normal binding.
     */
    @Override
    public RecyclerView.Adapter onCreateAdapter(final PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            @SuppressLint("RestrictedApi")
            public void onBindViewHolder(final PreferenceViewHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                final Preference preference = getItem(position);
                // Category rows lose their left padding; other rows hide the icon frame when the
                // preference has no icon, so text lines up.
                if (preference instanceof PreferenceCategory) {
                    addPaddingRecursive(holder.itemView);
                } else {
                    final View icon = holder.itemView.findViewById(R.id.icon_frame);
                    if (icon != null) {
                        icon.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Works depth first and sets left padding to zero on every ViewGroup that has at least one
     * child, keeping the top, right and bottom padding. Plain views and empty groups are left as
     * they are.
     */
    public final void addPaddingRecursive(final View view) {
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                addPaddingRecursive(viewGroup.getChildAt(i));
                viewGroup.setPadding(0, viewGroup.getPaddingTop(), viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
            }
        }
    }

    /**
     * 604 shows the PIN mismatch dialog and returns null; 603 shows and returns a PinCreateDialog
     * bound to this fragment; any other id returns null.
     */
    public Dialog showDialog(final int dialogId) {
        switch (dialogId) {
            case 604:
                pinMismatchDialog.showIfNotAdded(getFragmentManager());
                return null;
            case 603:
                final Dialog dialog = new PinCreateDialog(this, getActivity());
                dialog.show();
                return dialog;

            default:
                return null;
        }
    }

    /**
     * Selects value only when it differs from the current one and appears among the entry values.
     * Example: for values [PASSWORD, AUTOLOGIN] and "AUTOLOGIN", index 1 is set. An unknown value
     * leaves the selection as it was. value must be non-null.
     */
    public static void selectListValue(final ListPreference pref, final String value) {
        final String selectedValue = pref.getValue();

        if (!value.equals(selectedValue)) {
            final List<CharSequence> valuesArray = Arrays.asList(pref.getEntryValues());
            final int valueIndex = valuesArray.indexOf(value);

            if (valueIndex > -1) {
                pref.setValueIndex(valueIndex);
            }
        }
    }

    /**
     * Clears the category and adds one row per account whose cancellable flag is false, so calling
     * it again rebuilds the rows instead of adding duplicates.
     */
    public final void populateAccounts(final PreferenceCategory category, final ResourceProvider resources) {
        if (resources.getBoolean(R.string.alias_is_accountnickname_enabled) || resources.getBoolean(R.string.alias_is_hideaccount_enabled)) {
            category.removeAll();

            //Add Accounts
            for (final Transaction account : (List<Transaction>) (List) App.instance.getListener().getAllItems().value) {
                if (!account.cancellable) {
                    String accountDisplay = null;

                    final Preference preference = new Preference(getActivity(), null);
                    preference.setLayoutResource(R.layout.preference_material);
                    preference.setTitle(PaymentJsonParser.describeAccount(account));
                    // With both balances the summary has two lines, available then current, each a
                    // label, a space and the formatted amount; with one balance only that line is
                    // used.
                    if (account.balanceMap.available != null && account.balanceMap.current != null) {
                        accountDisplay = new StringBuilder()
                                .append(resources.getText(account.balanceMap.available.getBalanceLabelId(getContext())))
                                .append(" ")
                                .append(MoneyFormats.formatAmount(account.balanceMap.available.balance))
                                .append("\n")
                                .append(resources.getText(account.balanceMap.current.getBalanceLabelId(getContext())))
                                .append(" ")
                                .append(MoneyFormats.formatAmount(account.balanceMap.current.balance))
                                .toString();
                    }
                    else if (account.balanceMap.available != null) {
                        accountDisplay = new StringBuilder()
                                .append(resources.getText(account.balanceMap.available.getBalanceLabelId(getContext())))
                                .append(" ")
                                .append(MoneyFormats.formatAmount(account.balanceMap.available.balance))
                                .toString();
                    }
                    else if (account.balanceMap.current != null) {
                        accountDisplay = new StringBuilder()
                                .append(resources.getText(account.balanceMap.current.getBalanceLabelId(getContext())))
                                .append(" ")
                                .append(MoneyFormats.formatAmount(account.balanceMap.current.balance))
                                .toString();
                    }
                    else if (account.balanceMap.available == null) {
                        // With no balances, a "not available" text is shown only when the resource
                        // flag asks for it; otherwise the row has no summary.
                        if (ResourceProvider.instance.getBoolean(R.string.alias_is_hide_balance_display_na)) {
                            accountDisplay = ResourceProvider.instance.getText(R.string.alias_accountdetails_not_available_label_txt);
                        }
                    }

                    if (accountDisplay != null) {
                        preference.setSummary(accountDisplay);
                    }
                    // This key format is what onResult uses to find and retitle the row after a
                    // nickname change.
                    preference.setKey(getString(R.string.preference_key_account) + "_" + account.accountNumber);

                    if (resources.getBoolean(R.string.alias_is_accountnickname_enabled) || resources.getBoolean(R.string.alias_is_hideaccount_enabled)) {
                        preference.setOnPreferenceClickListener(clickedPreference -> {
                            final Bundle bundle = new Bundle();

                            // The account is looked up again by number at click time, so the
                            // dialog gets the current item and not the one captured when the row
                            // was built.
                            bundle.putSerializable("com.dortevik.extra.ACCOUNT", App.instance.getListener().findItem(account.accountNumber));

                            final AccountPreferenceDialog dialog = new AccountPreferenceDialog();
                            dialog.setArguments(bundle);
                            dialog.show(getActivity().getSupportFragmentManager(), AccountPreferenceDialog.TAG);

                            return true;
                        });
                    }
                    category.addPreference(preference);
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the background of the activity's content view.
        final View view = getActivity().findViewById(android.R.id.content);
        view.setBackgroundDrawable(null);
    }

    //Fragment Lifecycle
    @Override
    public void onStart() {
        // Dialogs are rebuilt and resubscribed on every start. generalCategory must already be set
        // by onCreatePreferences.
        super.onStart();
        // Dialog Setup
        loginTypePreference = (ListPreference) generalCategory.findPreference(getString(R.string.preference_key_login_type));
        fingerprintSuccessDialog = ResultDialog.create(getFragmentManager(), "dialog_fingerprint_enrollment_successful",
                Analytics.fingerprintEnrolledDialogConfig());

        DialogConfig config = new DialogConfig();
        config.cancelable = false;
        config.style = 1;
        StringUtils.setDialogTexts(config, R.string.alias_personalize_login_type_autologin_enable_message_txt,
                R.string.alias_global_usermsgbuttoncontinue_txt, R.string.alias_global_usermsgbuttoncancel_txt);

        smartTextDialog = ResultDialog.create(getFragmentManager(), "dialog_smarttext_enabled", config);
        // Accepting auto login saves it with analytics code 1736; declining reopens the login type
        // list with code 1331.
        smartTextDialog.observeButtons(this).subscribe(new DialogResultHandler(smartTextDialog, loginTypePreference,
                1736, 1331));

        config = new DialogConfig();
        config.cancelable = false;
        config.setNegativeText(R.string.alias_global_usermsgbuttonacknowledge_txt);
        config.setMessage(R.string.alias_personalize_login_type_fingerprint_action_required_to_enable_message_txt);

        fingerprintActionDialog = ResultDialog.create(getFragmentManager(), "dialog_fingerprint_user_action_required", config);
        // Only the negative button does something: it reopens the login type list, because the
        // lock screen is still not secure.
        fingerprintActionDialog.observeButtons(this).subscribe(buttonType -> {
            switch (buttonType) {
                case POSITIVE:
                    break;
                case NEGATIVE:

                    // The user was asked to make a change in Settings, still no Keyguard.
                    loginTypePreference.performClick();
                    break;
            }
        });

        config = new DialogConfig();
        config.cancelable = false;
        config.style = 1;
        StringUtils.setDialogTexts(config, R.string.alias_personalize_confirmpinloginon_txt,
                R.string.alias_global_usermsgbuttonagreementaccept_txt,
                R.string.alias_global_usermsgbuttonagreementdecline_txt);
        pinEnableDialog = ResultDialog.create(getFragmentManager(), "dialog_pin_login_disabled", config);

        config = new DialogConfig();
        config.cancelable = false;
        config.style = 1;
        StringUtils.setDialogTexts(config, R.string.alias_personalize_confirmpinloginoff_txt,
                R.string.alias_global_usermsgbuttonagreementaccept_txt,
                R.string.alias_global_usermsgbuttonagreementdecline_txt);
        pinDisableDialog = ResultDialog.create(getFragmentManager(), "dialog_pin_login_disabled", config);

        config = new DialogConfig();
        config.cancelable = false;
        config.style = 0;
        config.setTitle(R.string.alias_global_usermsgerrortitlegeneral_txt);
        config.setMessage(R.string.alias_personalize_usermsgerrorpinmismatch_txt);
        config.setPositiveText(R.string.alias_global_usermsgbuttonacknowledge_txt);
        pinMismatchDialog = ResultDialog.create(getFragmentManager(), "dialog_pin_mismatch", config);

        config = new DialogConfig();
        config.cancelable = false;
        config.style = 1;
        StringUtils.setDialogTexts(config, R.string.alias_personalize_confirm_language_change_txt,
                R.string.alias_global_usermsgbuttonrestart_txt, R.string.alias_global_usermsgbuttoncancel_txt);
        languageChangedDialog = ResultDialog.create(getFragmentManager(), "dialog_language changed", config);

        config = new DialogConfig();
        config.cancelable = false;
        config.style = 1;
        config.setMessage(R.string.alias_sync_enable_dialog_info_txt);
        config.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        syncEnabledDialog = ResultDialog.create(getFragmentManager(), "dialog_sync_enabled", config);

        // Confirming PIN enable opens the PIN create dialog through showDialog(603).
        pinEnableDialog.observeButtons((BaseActivity) getActivity()).subscribe(result -> {
            switch (result) {
                case POSITIVE:
                    showDialog(603);
                    break;
                case NEGATIVE:
                    break;
            }
        });

        // Confirming PIN disable calls resetPinLogin.
        pinDisableDialog.observeButtons((BaseActivity) getActivity()).subscribe(result -> {
            switch (result) {
                case POSITIVE:
                    resetPinLogin();
                    break;
                case NEGATIVE:
                    break;

            }
        });

        languageChangedDialog.observeButtons((BaseActivity) getActivity()).subscribe(result -> {
            switch(result) {
                case POSITIVE:
                    Analytics.getReporter().logLevel(1366);

                    // The language-changed flag is set on the app state before the restart.
                    App.instance.getListener().state.languageChanged = true;
                    final String language = languageValue;
                    final Context context = SessionConfig.getInstance().getContext();
                    // commit writes synchronously, so the new language is stored before the
                    // process is killed a few lines below, which an asynchronous apply would not
                    // guarantee.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(context.getString(StringRes.preference_key_language), language).commit();
                    // Restart from the splash screen in a fresh task so the new language is applied
                    context.startActivity(new Intent(context, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    // The process is killed after the splash activity is started in a cleared new
                    // task, so the app comes back up from the splash screen.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                case NEGATIVE:
                    break;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        final ResourceProvider resources = ResourceProvider.instance;
        // Sets the action bar title each time the screen resumes.
        Analytics.setupSimpleActionBar((BaseActivity) getActivity(), resources.getText(R.string.alias_dashboard_screentitlepersonalize_txt));

        final Preference dorvoNorPref = findPreference(getString(R.string.preference_key_dorvonor));
        // The text banking row can be absent when its flag is off, so it is null-checked. When
        // present, its summary is rebuilt from the current config on every resume.
        if (dorvoNorPref != null) {
            setDorvoNorSummary(dorvoNorPref, resources);
        }

    }
}
