package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.accountdetails.transactions.AccountDetailsFragment;
import app.alerts.ui.AlertsFragment;
import app.alias.ResourceProvider;
import app.torvavik.ui.TorvaVikFragment;
import approvals.ApprovalsFragment;
import app.billpay.BillPayFragment;
import app.branding.StartScreenManager;
import app.shortcuts.ShortcutLabel;
import app.telvilia.TelviLiaInfoFragment;
import app.telvilia.TelviLiaSignUpFragment;
import app.telvilia.list.TelviLiaActivityFragment;
import app.telvilia.offers.TelviLiaOffersFragment;
import app.telvilia.rewards.AllRewardsFragment;
import app.telvilia.rewards.RewardsFragment;
import app.c2c.home.CustomerToCustomerFragment;
import app.cards.CardsFragment;
import app.contactus.ContactUsFragment;
import app.core.SessionInfo;
import app.deposits.DepositsFragment;
import app.dialog.LogoutDialogFragment;
import app.fico.FicoFragment;
import e.g.p2p.FullP2PFragment;
import app.loans.fragment.LoansFragment;
import app.login.gate.Gate;
import app.login.gate.LoginRequirements;
import app.ralrovel.ui.RalroVelPaymentsFragment;
import app.p2p.MemberToMemberFragment;
import app.p2p.PersonToPersonFragment;
import app.payee.bridge.FenbeRiaPaymentsFragment;
import app.mibera.history.MibeRaHistoryFragment;
import app.personalize.PersonalizeFragment;
import app.persontoperson.history.NorvoZoFragment;
import app.lormedor.LormeDorFragment;
import app.accounts.AccountsFragment;
import app.res.AutoLoginPreferences;
import app.fenberia.admin.FenbeRiaAdminFragment;
import app.fenberia.history.PaymentHistoryFragment;
import app.renmetor.RenmeTorFragment;
import app.statements.StatementsFragment;
import app.transfer.SmartTransferFragment;
import app.transfer.TransferFragment;
import com.dortevik.App;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.pioneer.R;

import java.util.ArrayList;

/**
 * Performs UI Navigation to fragments identified by a start screen key or by a fragment tag.
 */
public class Navigator implements NavigationTarget {

	/** Handles gating of features that require authentication based on navigation target **/
	public final Gate featureGate;

	/**
	 * Constructs a new instance.
	 * @param featureGate The {@link Gate} instance used for feature gating of app components.
	 */
	public Navigator (final Gate featureGate) {
		this.featureGate = featureGate;
	}

	/**
	 * Performs navigation for {@link StartScreenManager.StartScreen} navigation targets.
	 * @param navigationKey A {@link StartScreenManager.StartScreen} instance.
	 * @param args Parameters passed to the fragment, will correspond to the key.
	 * @param fragmentManager {@link FragmentManager} used to load fragments.
	 * @param parentContainer View whose id is used as the fragment container; null uses {@code android.R.id.content}.
	 * @return Result of the navigation.
	 */
	public ConfigOptions navigateToKey (
		final CallbackMarker navigationKey,
		final Bundle args,
		final FragmentManager fragmentManager,
		final View parentContainer
	) {
		// Holds what navigateToComponent returns; this method adds nothing to it.
		ConfigOptions result;

		// We only handle start screen navigation
		if (!(navigationKey instanceof StartScreenManager.StartScreen)) {
			// Only StartScreen keys are accepted. A null key also fails, but with a
			// NullPointerException from getClass() rather than this exception.
			throw new IllegalArgumentException("Unable to start component using navigation key of type " + navigationKey.getClass().getName());
		}

		// Extract the applicable key and notify the manager that we selected this start screen
		final StartScreenManager.StartScreen key = (StartScreenManager.StartScreen) navigationKey;
		final StartScreenManager manager = StartScreenManager.getInstance();
		// The selection is recorded before navigating, so it is kept even when the login gate
		// refuses the component.
		manager.recordSelection(key);

		// Extract the tag name and perform fragment navigation using this tag name
		final ShortcutLabel config = manager.getConfig(key);
		final String tagName = config.target;
		// Start-screen navigation passes allowBackStack false, so the whole back stack is popped
		// before the screen is shown.
		result = navigateToComponent(tagName, args, false, fragmentManager, parentContainer);

		// All done
		return result;

	}

	/**
	 * Performs navigation based on the specified component tag name.
	 * @param componentName The tag name of the fragment built within the component.
	 * @param args Parameters passed to the fragment, will correspond to the key.
	 * @param allowBackStack True to add a newly created fragment to the back stack; false pops the back stack first.
	 * @param fragmentManager {@link FragmentManager} used to load fragments.
	 * @param parentContainer View whose id is used as the fragment container; null uses {@code android.R.id.content}.
	 * @return Result of the navigation.
	 */
	public ConfigOptions navigateToComponent (
		final String componentName,
		final Bundle args,
		final boolean allowBackStack,
		final FragmentManager fragmentManager,
		final View parentContainer
	) {

		// Block unauthenticated users from attempting to access views that require login
		if (!SessionInfo.instance.isActive() && ((LoginRequirements) featureGate).requiresLoginForFeature(componentName)) {
			// Gated result: no back stack is popped and nothing is committed. silent is false
			// here, while completed navigation returns silent true. The cast runs only for
			// inactive sessions and throws unless the gate is a LoginRequirements.
			final ConfigOptions.Builder builder = new ConfigOptions.Builder();
			builder.label = componentName;
			builder.silent = false;
			builder.enabled = true;
			return builder.build();
		}

		final FragmentTransaction transaction = fragmentManager.beginTransaction();

		// The pop-enter animation is 0, so a screen revealed by popping has no enter animation.
		transaction.setCustomAnimations(
				R.animator.fragment_enter, R.animator.fragment_exit, 0, R.animator.fragment_exit);

		// Check to see if we've already created a fragment instance for this tag name.
		// If no fragment is available for this tag name, then we create a fragment instance and will attach it.
		Fragment fragment = fragmentManager.findFragmentByTag(componentName);

		// Dialogs are shown through the transaction instead of being added to a container
		DialogFragment dialog = null;

		// Only a newly created fragment gets arguments and back-stack flags. An existing fragment
		// with this tag keeps its earlier arguments, and the transaction is not added to the back
		// stack.
		if (fragment == null) {
			// Tags match case-insensitively, and the first matching branch wins.
			if (componentName.equalsIgnoreCase(AccountDetailsFragment.TAG)) {
				fragment = new AccountDetailsFragment();
			} else if (componentName.equalsIgnoreCase(ApprovalsFragment.TAG)) {
				fragment = new ApprovalsFragment();
			} else if (componentName.equalsIgnoreCase(TransferFragment.TAG)) {
				// The sweep alias chooses the class, but the instance is still placed under the
				// requested tag.
				if(ResourceProvider.instance.getBoolean(R.string.alias_is_sweep_transfers_enabled_bol)){
					fragment = new SmartTransferFragment();
				}
				else {
					fragment = new TransferFragment();
				}
			} else if (componentName.equalsIgnoreCase(DepositsFragment.TAG)) {
				fragment = new DepositsFragment();
			} else if(componentName.equalsIgnoreCase(RewardsFragment.TAG)) {
				fragment = new RewardsFragment();
			} else if (componentName.equalsIgnoreCase(AllRewardsFragment.TAG)) {
				fragment = new AllRewardsFragment();
			} else if (componentName.equalsIgnoreCase(TelviLiaOffersFragment.TAG)) {
				fragment = new TelviLiaOffersFragment();
			} else if (componentName.equalsIgnoreCase(TelviLiaActivityFragment.TAG)) {
				fragment = new TelviLiaActivityFragment();
			} else if(componentName.equalsIgnoreCase(TelviLiaInfoFragment.CLASS_NAME)) {
				fragment = new TelviLiaInfoFragment();
			} else if(componentName.equalsIgnoreCase(TelviLiaSignUpFragment.CLASS_NAME)) {
				fragment = new TelviLiaSignUpFragment();
			} else if (componentName.equalsIgnoreCase(ContactUsFragment.TAG)) {
				// ContactUs is the only dialog target, so fragment stays null for it.
				dialog = new ContactUsFragment();
			} else if(componentName.equalsIgnoreCase(RenmeTorFragment.TAG)) {
				fragment = new RenmeTorFragment();
			} else if(componentName.equalsIgnoreCase(TorvaVikFragment.CLASS_NAME)) {
				fragment = new TorvaVikFragment();
			} else if (componentName.equalsIgnoreCase(MibeRaHistoryFragment.TAG)) {
				fragment = new MibeRaHistoryFragment();
			} else if (componentName.equalsIgnoreCase(BillPayFragment.TAG)) {
				fragment = new BillPayFragment();
			} else if (componentName.equalsIgnoreCase(app.cards.legacy.CardsFragment.TAG) || componentName.equalsIgnoreCase(CardsFragment.TAG)) {
				// Either card tag is accepted; the legacy alias alone chooses the class.
				if(ResourceProvider.instance.getBoolean(R.string.alias_cards_should_use_legacy_ui)) {
					fragment = new app.cards.legacy.CardsFragment();
				}
				else {
					fragment = new CardsFragment();
				}
			} else if (componentName.equalsIgnoreCase(StatementsFragment.TAG)) {
				fragment = new StatementsFragment();
			} else if (componentName.equalsIgnoreCase(FullP2PFragment.TAG)) {
				fragment = new FullP2PFragment();
			} else if (componentName.equalsIgnoreCase(PersonToPersonFragment.TAG) || componentName.equalsIgnoreCase(MemberToMemberFragment.TAG)) {
				// Either tag is accepted; the m2m alias alone chooses the class.
				if (ResourceProvider.instance.getBoolean(R.string.alias_is_m2m_enabled)) {
					fragment = new MemberToMemberFragment();
				} else {
					fragment = new PersonToPersonFragment();
				}
			} else if (componentName.equalsIgnoreCase(CustomerToCustomerFragment.CLASS_NAME)) {
				fragment = new CustomerToCustomerFragment();
			}else if (componentName.equalsIgnoreCase(NorvoZoFragment.TAG)) {
				fragment = new NorvoZoFragment();
			} else if (componentName.equalsIgnoreCase(FenbeRiaPaymentsFragment.TAG)) {
				fragment = new FenbeRiaPaymentsFragment();
			} else if (componentName.equalsIgnoreCase(FenbeRiaAdminFragment.CLASS_NAME)) {
				fragment = new FenbeRiaAdminFragment();
			}  else if (componentName.equalsIgnoreCase(PaymentHistoryFragment.TAG)) {
				fragment = new PaymentHistoryFragment();
			} else if (componentName.equalsIgnoreCase(PersonalizeFragment.TAG)) {
				fragment = new PersonalizeFragment();
			} else if (componentName.equalsIgnoreCase(app.billpay2.BillPayFragment.CLASS_TAG)) {
				fragment = new app.billpay2.BillPayFragment();
			} else if (componentName.equalsIgnoreCase(app.billpay.ui.BillPayFragment.CLASS_NAME)) {
				fragment = new app.billpay.ui.BillPayFragment();
			} else if (componentName.equalsIgnoreCase(RalroVelPaymentsFragment.CLASS_NAME)) {
				fragment = new RalroVelPaymentsFragment();
			} else if (componentName.equalsIgnoreCase(AlertsFragment.TAG)) {
				fragment = new AlertsFragment();
			} else if (componentName.equalsIgnoreCase(LormeDorFragment.TAG)) {
				fragment = new LormeDorFragment();
			} else if (componentName.equalsIgnoreCase(AccountsFragment.CLASS_NAME)) {
				fragment = new AccountsFragment();
			} else if (componentName.equalsIgnoreCase("positive_pay_account_reconciliation")) {
				fragment = new LormeDorFragment();
			} else if (componentName.equalsIgnoreCase(AlertsFragment.TAG)) {
				fragment = new AlertsFragment();
			} else if (componentName.equalsIgnoreCase(FicoFragment.CLASS_TAG)) {
				fragment = new FicoFragment();
			} else if(componentName.equalsIgnoreCase(LoansFragment.TAG)) {
				fragment = new LoansFragment();
			}

			// Add the transaction to the back stack without a name, if applicable
			if (allowBackStack) {
				transaction.addToBackStack(null);
			}
			// Apply the args to the fragment before we add it, if applicable
			if (fragment != null) {
				// Arguments are attached only when args is non-null.
				if (args != null) {
					fragment.setArguments(args);
				}
			}
		}

		// If we aren't adding to the back stack, we pop the whole back stack first
		if (!allowBackStack) {
			// The pop also runs when a fragment with this tag already existed. The pop is inclusive.
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		// If the fragment in memory is already visible, we do nothing.
		// Otherwise, we show this fragment
		if (fragmentManager.findFragmentByTag(componentName) == null) {
			if (dialog != null) {
				// DialogFragment.show(FragmentTransaction, String) adds and commits the
				// transaction itself. It always uses the ContactUs tag, whatever componentName is.
				dialog.show(transaction, ContactUsFragment.TAG);
			} else if (fragment != null) {
				if (parentContainer == null) {
					// With no container view, the fragment goes into android.R.id.content.
					transaction.replace(android.R.id.content, fragment, componentName);
				} else {
					transaction.replace(parentContainer.getId(), fragment, componentName);
				}
				transaction.commit();
			}
		} else if (!fragmentManager.findFragmentByTag(componentName).isVisible()) {
			if (parentContainer == null) {
				transaction.replace(android.R.id.content, fragment, componentName);
			} else {
				transaction.replace(parentContainer.getId(), fragment, componentName);
			}
			transaction.commit();
		}

		// Create the result we will return
		final ConfigOptions.Builder builder = new ConfigOptions.Builder();
		// Completed navigation returns silent true, including when the fragment was already
		// visible.
		builder.label = componentName;
		builder.silent = true;
		return builder.build();
	}

	/**
	 * Handles logic for the back button.
	 * @param fragmentManager An instance of {@link FragmentManager}.
	 * @param context Context used to check whether we are on the dashboard.
	 * @param parentContainer Reference to the current container view.
	 * @return Result of the navigation.
	 */
	public ConfigOptions handleBackNavigation (
		final FragmentManager fragmentManager,
		final Context context,
		final View parentContainer
	) {
		ConfigOptions.Builder builder;

		final boolean mainActivity = context instanceof DashboardActivity;
		final int backStackCount = fragmentManager.getBackStackEntryCount();
		// Any back-stack entry is handled before all the dashboard rules below.
		if (backStackCount > 0) {
			fragmentManager.popBackStack();
			builder = new ConfigOptions.Builder();
			builder.silent = true;
		} else {
			// Both lookups run even outside the dashboard. Either cast throws if a different
			// fragment class holds that tag.
			final AccountDetailsFragment accountDetails = (AccountDetailsFragment) fragmentManager.findFragmentByTag(AccountDetailsFragment.TAG);
			final RenmeTorFragment secureEmailsFragment = (RenmeTorFragment) fragmentManager.findFragmentByTag(RenmeTorFragment.TAG);
			// On the dashboard with account details showing, back offers logout when auto-login is
			// unavailable and otherwise reports persistent.
			if (accountDetails != null && accountDetails.isVisible() && mainActivity) {
				final AutoLoginPreferences autoLoginPreferences = new AutoLoginPreferences(App.instance.getApplicationContext());
				if (!autoLoginPreferences.isAutoLoginAvailable()) {
					new LogoutDialogFragment().show(fragmentManager, "logoutFragmentDialog");
					builder = new ConfigOptions.Builder();
					builder.silent = true;
				} else {
					builder = new ConfigOptions.Builder();
					builder.silent = true;
					builder.persistent = true;
				}
			} else if (mainActivity && secureEmailsFragment != null && secureEmailsFragment.webView.canGoBack()) {
				secureEmailsFragment.webView.goBack();
				builder = new ConfigOptions.Builder();
				builder.silent = true;
			} else if (mainActivity && ResourceProvider.instance.getBoolean(R.string.alias_is_accounts_enabled)) {
				// Return to the accounts screen unless it is already showing
				if (!(accountDetails != null && accountDetails.isVisible())) {
					// The return value is discarded. This records ACCOUNTS as a selection and pops
					// the back stack, and the result stays silent even if the login gate refused
					// it.
					navigateToKey(StartScreenManager.StartScreen.ACCOUNTS, null, fragmentManager, parentContainer);
				}
				builder = new ConfigOptions.Builder();
				builder.silent = true;
			} else if (!mainActivity) {
				// Outside the dashboard, the result carries none of the flags set in the other
				// branches.
				builder = new ConfigOptions.Builder();
			} else {
				// Dashboard with accounts disabled: the same logout-or-persistent choice as the
				// account-details case.
				final AutoLoginPreferences autoLoginPreferences = new AutoLoginPreferences(App.instance.getApplicationContext());
				if (!autoLoginPreferences.isAutoLoginAvailable()) {
					new LogoutDialogFragment().show(fragmentManager, "logoutFragmentDialog");
					builder = new ConfigOptions.Builder();
					builder.silent = true;
				} else {
					builder = new ConfigOptions.Builder();
					builder.silent = true;
					builder.persistent = true;
				}
			}
		}

		return builder.build();
	}
}
