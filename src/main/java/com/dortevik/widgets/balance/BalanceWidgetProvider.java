package com.dortevik.widgets.balance;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.dortevik.App;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.pioneer.R;
import com.dortevik.sami.smarttext.SmartTextControllerService;

import app.accountdetails.transactions.AccountDetailsFragment;
import login.fingerprint.LoginConfig;
import app.sync.interval.SyncInterval;
import app.account.model.AccountBalance;
import app.account.model.AccountBalances;
import app.account.model.Transaction;
import app.alias.ResourceProvider;
import app.widget.BalanceWidgetUpdater;
import app.api.request.AccountsRequest;
import app.res.AutoLoginPreferences;
import text.format.MoneyFormats;

/**
 * Widget Provider for the account balance widget. Fills in the balance layouts and sets
 * up the refresh and launch click handlers.
 */
public class BalanceWidgetProvider extends AppWidgetProvider {
	/**
	 * Determine whether we should be able to sync, and if we should, then do so.
	 * @return Whether syncing is currently allowed
	 */
	public static boolean isSyncEnabled() {
		// This has side effects. refreshWidgetState either shows the error layout or starts
		// refreshAll.
		final SyncInterval syncInterval = SyncInterval.fromPreferences(App.instance.getApplicationContext());
		return refreshWidgetState(syncInterval);
	}

	@Override
	public void onUpdate(
			final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// The cached data is drawn first, only if there is at least one transaction, because
		// updateWidgetViews reads element 0. isSyncEnabled then starts a background refresh when
		// allowed, or shows the error layout.
		if (App.instance.getListener().getCurrentItems().size() > 0) {
			updateWidgetViews(context, appWidgetManager, appWidgetIds, null);
		}
		isSyncEnabled();
	}

	/**
	 * Check whether syncing is allowed; if so refresh the widgets, otherwise show the
	 * error layout
	 * @param syncInterval the Sync Interval
	 * @return Whether syncing is enabled
	 */
	public static boolean refreshWidgetState(final SyncInterval syncInterval) {
		// All four conditions must hold. Because && stops at the first false one,
		// AutoLoginPreferences is created only when the other three pass.
		boolean isSyncAllowed = ResourceProvider.instance.getBoolean(R.string
						.alias_is_widget_enabled) && ResourceProvider.instance
				.getBoolean(R.string.alias_is_background_sync_enabled) &&
				syncInterval != SyncInterval.DISABLED && new
						AutoLoginPreferences(App.instance).isAutoLoginAvailable();

		if (!isSyncAllowed) {
			// Synchronization is not activated, we need to tell the user to fix that
			String headerTxt = ResourceProvider.instance.getText(R.string
					.alias_widget_enable_syncing_header);
			String messageTxt = ResourceProvider.instance.getText(R.string.alias_widget_enable_sync_txt);

			Context context = App.instance.getApplicationContext();
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
							context, BalanceWidgetProvider.class));

			// One RemoteViews with the same text is shared by every widget instance.
			final RemoteViews errorWidgetView = new RemoteViews(context.getPackageName(), R.layout.balance_widget_error);

			for (int widgetId : appWidgetIds) {
				errorWidgetView.setTextViewText(R.id.header_text, headerTxt);
				errorWidgetView.setTextViewText(R.id.error_txt, messageTxt);
				appWidgetManager.updateAppWidget(widgetId, errorWidgetView);
			}
		}
		else {
			refreshAll(null);
		}
		return isSyncAllowed;
	}

	public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String errorTxt ) {

		// fill in the balance widget layout
		Transaction primaryAccountTransaction = App.instance.getListener().getCurrentItems().get(0);
		AccountBalances balances = primaryAccountTransaction.balanceMap;
		AccountBalance showing = balances.available;
		AccountBalance secondaryBalanceObject = balances.current;

		// A second balance row is only shown for retail accounts whose two balances differ
		boolean accountBalancesAreDifferent = false;

		if (showing != null && secondaryBalanceObject != null) {
			boolean isRetail =
					LoginConfig.getInstance().settings.getBoolean(R.string.alias_is_retail, false);
			// The second row needs the retail setting, which defaults to false, and balances that
			// are not equal.
			if (isRetail && !showing.balance.equals(secondaryBalanceObject.balance)) {
				accountBalancesAreDifferent = true;
			}
		}

		final RemoteViews updateViews;

		// If there are two balances to show, display an extra row for secondary balance
		if (showing != null && secondaryBalanceObject != null && accountBalancesAreDifferent) {
			updateViews = new RemoteViews(context.getPackageName(), R.layout
					.account_balance_item_dual_balance);
		} else {
			updateViews = new RemoteViews(context.getPackageName(), R.layout.account_balance_item);
		}

		// Loop through each app widget instance and update the views
		for (int appWidgetId : appWidgetIds) {

			// Undoes the loading state set by setLoadingState.
			updateViews.setViewVisibility(R.id.loading_frame, View.INVISIBLE);
			updateViews.setViewVisibility(R.id.btn_refresh, View.VISIBLE);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String updateTxt = ResourceProvider.instance.getText(R.string
					.alias_widget_last_update_txt);
			// Show the given text after the update label, otherwise the stored last sync
			// time if there is one
			if (errorTxt != null) {
				StringBuilder syncMessage = new StringBuilder();
				syncMessage.append(updateTxt);
				syncMessage.append(" ");
				syncMessage.append(errorTxt);
				updateViews.setTextViewText(R.id.sync_txt, syncMessage.toString());
			}
			else {
				// With no error text and no stored sync time, sync_txt is left as the layout
				// defines it.
				if (prefs.contains(context.getResources().getString(R.string.preference_key_last_device_sync))) {
					String lastTimeWidgetUpdated = prefs.getString(context.getResources().getString(R.string
							.preference_key_last_device_sync), "");
					StringBuilder syncMessage = new StringBuilder(updateTxt);
					syncMessage.append(" ");
					syncMessage.append(lastTimeWidgetUpdated);
					updateViews.setTextViewText(R.id.sync_txt, syncMessage.toString());
				}
			}

			// Fall back to the current balance when there is no available balance
			if (showing == null) {
				// The fallback happens after the layout is chosen, and accountBalancesAreDifferent
				// stays false, so only one row is filled.
				showing = secondaryBalanceObject;
			}

			// Fill in balance account name
			updateViews.setTextViewText(R.id.account_name_txt, primaryAccountTransaction
					.displayName);

			if (showing != null) {
				// And balance label
				updateViews.setTextViewText(
						R.id.primary_balance_label, ResourceProvider
								.instance.getText(showing.getBalanceLabelId(context)));
				// And balance amount
				updateViews.setTextViewText(R.id.primary_balance_txt,
						MoneyFormats.formatAmount(showing.balance));
			}

			if (secondaryBalanceObject != null && accountBalancesAreDifferent) {
				// And secondary balance label
				updateViews.setTextViewText(R.id.secondary_balance_label, ResourceProvider
						.instance.getText(secondaryBalanceObject.getBalanceLabelId(context)));
				// And secondary balance amount
				updateViews.setTextViewText(R.id.secondary_balance_txt,
						MoneyFormats.formatAmount(secondaryBalanceObject.balance));
			}

			Intent refreshIntent = new Intent(context, BalanceWidgetProvider.class);
			// This action must match the case in onReceive, which turns the click into a refresh.
			refreshIntent.setAction("com.dortevik.sami.smarttext.SCHEDULE_SINGLE");
			Bundle queryUpdateArgs = new SmartTextControllerService().createArgsBundle(
					AccountsRequest.class, BalanceWidgetUpdater.class
			);
			refreshIntent.putExtras(queryUpdateArgs);
			// Request code 0 and flags 0 mean every widget shares one matching PendingIntent.
			PendingIntent codedIntentReceiver = PendingIntent.getBroadcast(context, 0,
					refreshIntent, 0);
			updateViews.setOnClickPendingIntent(R.id.btn_refresh, codedIntentReceiver);

			Intent appIntent = new Intent(context, SplashScreen.class);
			appIntent.putExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN", AccountDetailsFragment.TAG);
			appIntent.setAction(Intent.ACTION_VIEW);
			updateViews.setOnClickPendingIntent(R.id.item_root, PendingIntent.getActivity(context, 0, appIntent, 0));

			// Notify the AppWidgetManager for a data update
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		}
	}

	public static void setLoadingState(
			final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds, final boolean isLoading) {

		if (App.instance.getListener().getCurrentItems().size() == 0) {
			return;
		}

		// fill in the balance widget layout
		Transaction primaryAccountTransaction = App.instance.getListener().getCurrentItems().get(0);
		AccountBalances balances = primaryAccountTransaction.balanceMap;
		AccountBalance showing = balances.available;
		AccountBalance secondaryBalanceObject = balances.current;

		// The dual layout is chosen as in updateWidgetViews: retail accounts whose balances differ.
		boolean accountBalancesAreDifferent = false;

		if (showing != null && secondaryBalanceObject != null) {
			boolean isRetail =
					LoginConfig.getInstance().settings.getBoolean(R.string.alias_is_retail, false);
			if (isRetail && !showing.balance.equals(secondaryBalanceObject.balance)) {
				accountBalancesAreDifferent = true;
			}
		}

		final RemoteViews updateViews;

		// If there are two balances to show, display an extra row for secondary balance
		if (showing != null && secondaryBalanceObject != null && accountBalancesAreDifferent) {
			updateViews = new RemoteViews(context.getPackageName(), R.layout
					.account_balance_item_dual_balance);
		} else {
			updateViews = new RemoteViews(context.getPackageName(), R.layout.account_balance_item);
		}

		// Loop through each app widget instance and update the views
		for (int appWidgetId : appWidgetIds) {
			// Only the spinner and the refresh button change. Showing one always hides the other.
			updateViews.setViewVisibility(R.id.btn_refresh, isLoading ? View.INVISIBLE : View.VISIBLE);
			updateViews.setViewVisibility(R.id.loading_frame, isLoading ? View.VISIBLE : View.INVISIBLE);
			// Notify the AppWidgetManager for a data update
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, updateViews);
		}
	}

    /**
     * Shows the loading state on all balance widgets and runs the SmartText task
     * described by the given arguments on a background thread.
     *
     * @param queryArgs task arguments; when null, an accounts request bundle is created
     */
    public static void refreshAll(final Bundle queryArgs) {

	    Bundle queryUpdateArgs = queryArgs;

	    // When no arguments are given, a default accounts request is built.
	    if (queryArgs == null) {
		    queryUpdateArgs = new SmartTextControllerService().createArgsBundle(
				    AccountsRequest.class, BalanceWidgetUpdater.class
		    );
	    }

	    Context context = App.instance.getApplicationContext();
	    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
			    new ComponentName(context, BalanceWidgetProvider.class));

	    // The spinner is shown before the task starts, and the completed update in
	    // updateWidgetViews hides it again.
	    setLoadingState(context, appWidgetManager, appWidgetIds, true);
	    final Bundle taskBundle = queryUpdateArgs;

	    // Runs the task off the calling thread, since a broadcast receiver's onReceive runs on the
	    // main thread.
	    new Thread(new Runnable() {
		    @Override
		    public void run() {
			    new SmartTextControllerService().runTaskFromBundle(taskBundle);
		    }
	    }).start();
    }

	@Override
	public void onReceive(Context context, Intent updateIntent) {
		// The superclass still handles the standard widget broadcasts, such as the one that leads
		// to onUpdate.
		super.onReceive(context, updateIntent);
		// Only intents that carry extras are acted on; the refresh intent always carries the task
		// bundle. That bundle is not read here, because refreshAll(null) builds a new one.
		if (updateIntent.getAction() != null && updateIntent.getExtras() != null) {
			switch (updateIntent.getAction()) {
				case "com.dortevik.sami.smarttext.SCHEDULE_SINGLE":
					refreshAll(null);
					break;
			}
		}
	}

}
