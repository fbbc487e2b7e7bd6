/*
 * Shows the bill-pay screen as two history tabs, one for payees and one for payments, filled from
 * the cached data at App.instance.getListener().preferences.value. Row menus, toolbar buttons and
 * confirmation dialogs turn user actions into requests sent through getCallManager().loadRequest.
 * Activities started here report back through onActivityResult, and request results arrive in
 * onResult. Both paths end in reloadLists or refreshIfNeeded so the lists follow the cache.
 * initPages must run before initTabs, because initTabs hands the adapters to the tab sections, and
 * the delete dialogs exist only after onStart.
 */
package app.billpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.dortevik.App;
import com.dortevik.app.billpayipay.activity.BillPayIpayCreatePayment;
import com.dortevik.app.billpayipay.activity.BillPayIpayReviewPayee;
import com.dortevik.app.billpayipay.activity.BillPayIpayReviewPayment;
import com.dortevik.pioneer.R;

import app.billpay.history.PayeeHistoryAdapter;
import app.billpay.history.TransferHistoryAdapter;
import app.net.TitledScreen;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.api.request.AddPayeeRequest;
import app.api.request.BillPayOptionsRequest;
import app.api.request.DeleteIpayBillPaymentRequest;
import app.api.request.DeletePayeeTask;
import app.api.request.LoadBillPaymentDetailsTask;
import app.api.request.UpdatePayeeRequest;
import app.payments.model.alerts.Alert;
import app.bank.core.model.billpay.BankAccount;
import app.bank.core.model.billpay.Payment;
import app.reports.ChartType;
import app.reports.GroupBy;
import app.reports.MetricType;
import app.reports.Report;
import app.reports.TransferDetail;
import chart.ChartFragment;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;
import app.res.Analytics;
import text.format.DateFormats;
import app.util.StringUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class BillPayFragment extends BaseHistoryFragment implements TitledScreen {

	public static final String CLASS_NAME = BillPayFragment.class.getCanonicalName();

	/**
	 * Both adapters are built in initPages with empty lists and filled later by reloadLists;
	 * initTabs hands them to the tab sections, so it relies on initPages having run first.
	 */
	public PayeeHistoryAdapter payeeAdapter;
	public TransferHistoryAdapter paymentAdapter;
	/**
	 * showGraph uses this to turn each payment's sendDate into the date string on the chart.
	 */
	public final DateFormat dateFormat = DateFormats.newMediumFormat();
	/**
	 * The four delete dialogs stay null until onStart builds them, and the row menu handlers call
	 * them, so those handlers rely on onStart having run.
	 */
	public ResultDialog deleteSingleDialog;
	public ResultDialog deleteSeriesDialog;
	public ResultDialog deleteNextDialog;
	public ResultDialog deletePayeeDialog;

	/**
	 * Loads the images for both parallax buttons, and its context also resolves the image resource
	 * names.
	 */
	public final DrawableLoader buttonStyler = new DrawableLoader();

	@Override
	public void onPreViewSetup() {

		// When graphing is enabled, the graph toolbar button takes the place of the base class
		// setup, which then is not called; otherwise only the base setup runs.
		if(ResourceProvider.instance.getBoolean(R.string.alias_graphing_utility_is_graphing_enabled)) {

			// Toolbar button that opens the graph options.
			ImageButton menuButton = Analytics.showActionBarButton(
					getActivity(),
					R.string.alias_graphing_utility_toolbar_icon_img,
					ResourceProvider.instance.getText(R.string.alias_toolbar_account_graphing_utility_accessibility_txt));

			// A new popup is built on every click, so the six items below are added once per
			// showing and never pile up.
			menuButton.setOnClickListener(view -> {
				PopupMenu popupMenu = new PopupMenu(getActivity(), menuButton);
				// The inflated menu comes first, then items with ids 0 to 5, and the listener
				// below uses those ids to choose the chart.
				popupMenu.getMenuInflater().inflate(R.menu.graphing_context_menu, popupMenu.getMenu());

				popupMenu.getMenu().add(0, 0, 0, "Amount by Account");
				popupMenu.getMenu().add(0, 1, 1, "Amount by Date");
				popupMenu.getMenu().add(0, 2, 2, "Amount by Payee");

				popupMenu.getMenu().add(0, 3, 3, "Transfers by Account");
				popupMenu.getMenu().add(0, 4, 4, "Transfers by Date");
				popupMenu.getMenu().add(0, 5, 5, "Transfers by Payee");

				popupMenu.setOnMenuItemClickListener(item -> {

					MetricType metricType;
					GroupBy groupBy;

					// Ids 0 to 2 chart amounts and 3 to 5 chart transfer counts, each trio grouped
					// by account, date and payee; for example id 4 gives NUMBER_OF_TRANSFERS with
					// BY_DATE. Any other id, such as an item from the inflated menu, is consumed
					// without showing a graph.
					switch (item.getItemId()) {
					case 0:
						metricType = MetricType.AMOUNT;
						groupBy = GroupBy.BY_ACCOUNTS;
						break;
					case 1:
						metricType = MetricType.AMOUNT;
						groupBy = GroupBy.BY_DATE;
						break;
					case 2:
						metricType = MetricType.AMOUNT;
						groupBy = GroupBy.BY_PAYEE;
						break;
					case 3:
						metricType = MetricType.NUMBER_OF_TRANSFERS;
						groupBy = GroupBy.BY_ACCOUNTS;
						break;
					case 4:
						metricType = MetricType.NUMBER_OF_TRANSFERS;
						groupBy = GroupBy.BY_DATE;
						break;
					case 5:
						metricType = MetricType.NUMBER_OF_TRANSFERS;
						groupBy = GroupBy.BY_PAYEE;
						break;
					default:
						return true;
					}

					// invoke the graphing util
					showGraph(metricType, groupBy);

					return true;
				});

				popupMenu.show();
			});
		} else super.onPreViewSetup();
	}

	@Override
	public void initPages() {
		payeeAdapter = new PayeeHistoryAdapter(new ArrayList<>());

		// Builds a payee row's menu with two entries, Details and Delete, and reads the payee from
		// the list at click time.
		payeeAdapter.optionsListener = (options, items, position) -> {
			Menu m = options.getMenu();
			MenuItem details = m.add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt));
			details.setOnMenuItemClickListener(item -> {
				BankAccount payee = items.get(position);
				Intent intent = new Intent(getActivity(), BillPayIpayReviewPayee.class);
				intent.putExtra("com.dortevik.extra.PAYEE", payee);
				// Request code 3 sends this screen's result to case 3 of onActivityResult.
				startActivityForResult(intent, 3);
				return true;
			});

			MenuItem delete = m.add(ResourceProvider.instance.getText(R.string.alias_history_item_action_delete_payee_txt));
			delete.setOnMenuItemClickListener(item -> {
				BankAccount payee = items.get(position);
				// The payee is kept as the dialog payload so the subscriber set up in onStart
				// knows which payee to delete.
				deletePayeeDialog.setPayload(payee);
				deletePayeeDialog.showIfNotAdded(getFragmentManager());
				return true;
			});

			options.show();

		};

		// Tapping a payee sends an UpdatePayeeRequest rather than opening the review screen that
		// the Details entry opens.
		payeeAdapter.clickListener = (items, position) -> {
			BankAccount payee = items.get(position);
			getCallManager().loadRequest(false, new UpdatePayeeRequest(payee), false);
		};

		paymentAdapter = new TransferHistoryAdapter(new ArrayList<>());

		// Tapping a payment and its Details entry both send the same details request.
		paymentAdapter.clickListener = (items, position) -> {
			final Payment payment = items.get(position);
			getCallManager().loadRequest(false, new LoadBillPaymentDetailsTask(payment), false);
		};

		paymentAdapter.optionsListener = (options, items, position) -> {
			Menu m = options.getMenu();
			MenuItem details = m.add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt));
			details.setOnMenuItemClickListener(item -> {
				Payment p = items.get(position);
				getCallManager().loadRequest(false, new LoadBillPaymentDetailsTask(p), false);
				return true;
			});

			// Only editable payments get the cancel entry, so non-editable rows show Details
			// alone.
			if (items.get(position).isEditable) {

				MenuItem delete = m.add(ResourceProvider.instance.getText(R.string.alias_history_item_action_cancel_payment_txt));

				delete.setOnMenuItemClickListener(item -> {
					ResultDialog targetDialog;
					// Picks the dialog: a recurring payment whose next payment is editable offers
					// a choice between the whole series and the next payment; any other recurring
					// payment gets the series dialog; a one-off payment gets the single dialog.
					if(items.get(position).isRecurring && items.get(position).nextEditable){
						deleteNextDialog.setPayload(items.get(position));
						targetDialog = deleteNextDialog;
					}
					else if (items.get(position).isRecurring) {
						deleteSeriesDialog.setPayload(items.get(position));
						targetDialog = deleteSeriesDialog;
					} else {
						deleteSingleDialog.setPayload(items.get(position));
						targetDialog = deleteSingleDialog;
					}

					targetDialog.showIfNotAdded(getFragmentManager());
					return true;
				});
			}

			options.show();

		};

	}

	@Override
	public void initTabs() {
		// Both tabs use reloadFromServer as their refresh listener, so a refresh on either tab
		// reloads all bill-pay data.
		HistorySection<BankAccount> payees = new HistorySection<>(
				ResourceProvider.instance.getText(R.string.alias_sidebar_billpayipaybutton_manage_payee_txt),
				payeeAdapter);
		payees.refreshListener = this::reloadFromServer;
		pages.add(payees);

		HistorySection<Payment> history = new HistorySection<>(
				ResourceProvider.instance.getText(R.string.alias_sidebar_billpaybutton_history_txt),
				paymentAdapter);
		history.refreshListener = this::reloadFromServer;
		pages.add(history);
	}

	public void reloadLists() {

		// Payments come from the cached items list and payees from the cached bankAccounts list;
		// resetRefreshing then clears the refresh state once the adapters are updated.
		List<Payment> payments = App.instance.getListener().preferences.value.items;
		paymentAdapter.setItems(payments);

		List<BankAccount> payees = App.instance.getListener().preferences.value.bankAccounts;
		payeeAdapter.setItems(payees);

		resetRefreshing();
	}

	public void refreshIfNeeded() {
		// A stale cache always goes to the server. Otherwise the cache is copied into the lists
		// only when both adapters are empty, so when either list already has rows and the cache is
		// fresh, nothing happens.
		if (App.instance.getListener().preferences.stale) {
			// The cached data is out of date, so load it again from the server.
			reloadFromServer();
		} else if (payeeAdapter.isEmpty() && paymentAdapter.isEmpty()) {
			// Reload the lists from the cached data.
			reloadLists();
		}
	}

	public void reloadFromServer() {
		getCallManager().loadRequest(false, new BillPayOptionsRequest(), false);
	}

	public void cancelPayment(Payment payment){
		// The false flag sets this apart from the "next" choice in deleteNextDialog, which sends
		// the same request with true.
		getCallManager().loadRequest(false, new DeleteIpayBillPaymentRequest(false, payment), false);
	}

	@Override
	public void setupSecondParallaxButton(final ImageButton button) {

		// The button image is named by a string resource and loaded through buttonStyler.
		buttonStyler.loadImage(
				button,
				buttonStyler.context.getString(
						R.string.alias_add_new_billpayipayee_button_img));

		button.setContentDescription(ResourceProvider.instance.
				getText(R.string.alias_ipay_largebuttontwo_accessibility_txt));

		// Tapping the second button sends an AddPayeeRequest; no screen is opened here.
		button.setOnClickListener(view ->
				getCallManager().loadRequest(false, new AddPayeeRequest(), false));
	}

	@Override
	public void onStart() {
		super.onStart();

		// Initialize the dialogs
		DialogConfig singleConfig = new DialogConfig();
		// All four dialogs are cancelable and use style 1, and each is created again on every
		// onStart.
		singleConfig.cancelable = true;
		singleConfig.style = 1;
		StringUtils.setDialogTexts(singleConfig, R.string.alias_billpayipay_dialog_delete_payment_txt,
				R.string.alias_global_usermsgbuttonconfirm_txt,
				R.string.alias_global_usermsgbuttoncancel_txt);
		deleteSingleDialog = ResultDialog.create(getFragmentManager(),
												"delete_single_dialog",
												singleConfig);

		DialogConfig seriesConfig = new DialogConfig();
		seriesConfig.cancelable = true;
		seriesConfig.style = 1;
		StringUtils.setDialogTexts(seriesConfig, R.string.alias_billpayipay_dialog_delete_entire_series_only_txt,
				R.string.alias_global_usermsgbuttonconfirm_txt,
				R.string.alias_global_usermsgbuttoncancel_txt);
		deleteSeriesDialog = ResultDialog.create(getFragmentManager(),
												"delete_series_dialog",
												seriesConfig);

		DialogConfig nextConfig = new DialogConfig();
		nextConfig.cancelable = true;
		nextConfig.style = 1;
		// Unlike the others, this dialog's two buttons carry the "all" and "next" labels instead
		// of confirm and cancel.
		StringUtils.setDialogTexts(nextConfig, R.string.alias_billpayipay_dialog_delete_next_payment_only_txt,
				R.string.alias_billpayipay_dialog_all_label_txt,
				R.string.alias_billpayipay_dialog_next_label_txt);
		deleteNextDialog = ResultDialog.create(getFragmentManager(),
												"delete_next_dialog",
												nextConfig);

		DialogConfig payeeConfig = new DialogConfig();
		payeeConfig.cancelable = true;
		payeeConfig.style = 1;
		StringUtils.setDialogTexts(payeeConfig, R.string.alias_billpayipay_dialog_delete_payee_txt,
				R.string.alias_global_usermsgbuttonconfirm_txt,
				R.string.alias_global_usermsgbuttoncancel_txt);
		deletePayeeDialog = ResultDialog.create(getFragmentManager(),
											    "delete_payee_dialog",
												payeeConfig);

		// If the user said they want to delete the payment.
		deleteSingleDialog.observeButtons(this).subscribe(choice -> {
			Payment p = (Payment) deleteSingleDialog.getPayload();
			// Only the choice with ordinal 0 cancels; any other choice, such as cancel, does
			// nothing.
			if (choice.ordinal() == 0) {
				// The user confirmed deleting the selected item.
				cancelPayment(p);
			}
		});

		// If the user said they want to delete the payment series
		deleteSeriesDialog.observeButtons(this).subscribe(choice -> {

			Payment p = (Payment) deleteSeriesDialog.getPayload();

			if (choice.ordinal() == 0) {
				// The user confirmed deleting the selected item
				cancelPayment(p);
			}
		});

		// The user chose between deleting the whole series and only the next payment
		deleteNextDialog.observeButtons(this).subscribe(choice -> {
			Payment p = (Payment) deleteNextDialog.getPayload();

			// Ordinal 0 sends the delete request with the flag false, like the series and single
			// dialogs, and ordinal 1 sends it with true; other ordinals do nothing.
			int ordinal = choice.ordinal();
			if (ordinal == 0) {
				cancelPayment(p);
			} else if (ordinal == 1) {
				getCallManager().loadRequest(false, new DeleteIpayBillPaymentRequest(true, p), false);
			}
		});

		// If the user said they want to delete the payee
		deletePayeeDialog.observeButtons(this).subscribe(choice -> {

			BankAccount b = (BankAccount) deletePayeeDialog.getPayload();

			if (choice.ordinal() == 0) {
				// The user confirmed deleting the selected item
				getCallManager().loadRequest(false, new DeletePayeeTask(b), false);
			}
		});

		// Runs after the dialogs and their subscribers are in place, so the lists are loaded or
		// refreshed each time the fragment starts.
		refreshIfNeeded();
	}


	@Override
	public String getTitle() {
		return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlebillpay_txt);
	}

	@Override
	public void setupParallaxButton(final ImageButton button) {

		buttonStyler.loadImage(button, buttonStyler.context.getString(R.string.alias_add_new_billpayipay_button_img));

		button.setContentDescription(ResourceProvider.instance.getText(R.string.alias_ipay_largebuttonone_accessibility_txt));

		button.setOnClickListener(v -> {
			Analytics.getReporter().logLevel(2102);
			// Creating a payment needs at least one account and at least one payee; each missing
			// one shows its own snackbar and the create screen does not open.
			if (App.instance.getListener().preferences.value.accounts.isEmpty())
				showSnackbar(ResourceProvider.instance.getText(R.string.alias_billpay_erroraccounteligibility_txt));
			else if (App.instance.getListener().preferences.value.bankAccounts.isEmpty())
				showSnackbar(ResourceProvider.instance.getText(R.string.alias_billpay_errornopayees_txt));
			else {
				Intent intent = new Intent(getActivity(), BillPayIpayCreatePayment.class);
				// Request code 1 sends this screen's result to case 1 of onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void onResult(int requestCode, int resultCode, Bundle data) {
		super.onResult(requestCode, resultCode, data);

		// Runs before the switch, so any result, whatever its request code, clears the refresh
		// state.
		resetRefreshing();

		switch (requestCode) {
			// Case 1 with 200 reloads straight from the cache, while cases 5, 6, 7 and 10 go
			// through refreshIfNeeded. A 201 code shows the error dialog, with true only in case
			// 1.
			case 1:
				if (resultCode == 200) {
					reloadLists();
					handleMessageAction(Alert.Placement.BILL_PAY);
				} else if (resultCode == 201)
					showErrorDialog(data.getString(Intent.EXTRA_TEXT),true);

				break;
			case 5:
			case 7:
			case 10:
				if (resultCode == 200) {
					refreshIfNeeded();
					showSnackbar(data.getString(Intent.EXTRA_TEXT));
				} else if (resultCode == 201)
					showErrorDialog(data.getString(Intent.EXTRA_TEXT),false);

				break;
			case 2:
				if (resultCode == 200) {
						Payment payment = (Payment) data
								.getSerializable("com.dortevik.intent.extra.PAYMENT");
						// Without a payment in the bundle, nothing more happens, not even opening
						// the review screen.
						if (payment == null)
							return;
						List<Payment> pmts = App.instance.getListener().preferences.value.items;

						// Swaps in the returned payment at the index of the cached one with the
						// same paymentId; for example, the list [A, B, C] with B returned becomes
						// [A, B', C]. The break right after the change ends the loop before the
						// for-each iterator runs over the changed list.
						for (Payment p : pmts)
							if (payment.paymentId.equals(p.paymentId)) {
								int index = pmts.indexOf(p);
								pmts.remove(p);
								pmts.add(index, payment);

								reloadLists();
								break;
							}

						// The review screen opens even when no cached payment matched, and it
						// reports back with request code 2.
						Intent intent = new Intent(getActivity(), BillPayIpayReviewPayment.class);
						intent.putExtra("com.dortevik.extra.PAYMENT", payment);
						startActivityForResult(intent,2);
						break;
				} else if (resultCode == 201) {
					showErrorDialog(data.getString(Intent.EXTRA_TEXT),false);
				}

				break;

			case 6:
				if (resultCode == 200) {
					refreshIfNeeded();
					showSnackbar(data.getString(Intent.EXTRA_TEXT));
				} else if (resultCode == 201)
					showErrorDialog(data.getString(Intent.EXTRA_TEXT),false);
				break;

		}
	}

	public final void showGraph(MetricType metricType, GroupBy groupBy) {

		// Adds one TransferDetail per cached payment, in cache order and not grouped; the grouping
		// and metric travel in the Report for ChartFragment to apply.
		ArrayList<TransferDetail> chartData = new ArrayList<>();

		for (Payment p : App.instance.getListener().preferences.value.items) {
			TransferDetail td = new TransferDetail();
			td.amount = p.amount;
			td.date = dateFormat.format(p.sendDate);
			td.memo = p.note;
			td.label = p.getDisplayName();
			chartData.add(td);
		}

		Report report = new Report();
		report.title = ResourceProvider.instance.getText(R.string.alias_graphing_utility_screen_title);
		report.chartType = ChartType.BARS;
		report.items = chartData;
		report.groupBy = groupBy;
		report.metric = metricType;

		ChartFragment chartFragment = new ChartFragment();
		Bundle bundle = new Bundle();
		// The report goes to ChartFragment as a serializable argument under this key, shown as a
		// dialog fragment.
		bundle.putSerializable("com.dortevik.extra.BUNDLE_DATA", report);
		chartFragment.setArguments(bundle);
		chartFragment.show(getFragmentManager(), ChartFragment.TAG);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 come from the create and review payment screens, and 3 from the
		// payee review screen; any other code goes to the base class.
		switch(requestCode){
			case 1:
				if(resultCode == 1){
					String msg = (String) data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT");
					showSnackbar(msg);

					refreshIfNeeded();
				}
				break;
			case 2:
				if(resultCode == 1){
					String msg = (String) data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT");
					showSnackbar(msg);

					refreshIfNeeded();
				}
				break;
			case 3:
				if(resultCode == 2){
					refreshIfNeeded();
					// Result code 2 reads its message from EXTRA_TEXT, but code 3 reads it from
					// the serializable RESULT_TEXT extra; code 4 refreshes without a message.
					String msg = data.getStringExtra(Intent.EXTRA_TEXT);
					showSnackbar(msg);
				} else if (resultCode == 3){
					String msg = (String) data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT");
					showSnackbar(msg);

					// As everywhere here, refreshIfNeeded does nothing when the cache is fresh and
					// a list already has rows.
					refreshIfNeeded();
				} else if (resultCode == 4){
					refreshIfNeeded();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public int getHeaderColor() {
		return R.string.alias_background_billpayipay_button_img;
	}
}
