/*
 * Shows two tabbed lists: customer-to-customer payees, added only when a resource flag enables
 * them, and payment history. Both are filled from the shared AccountStore. initPages builds the
 * adapters and their tap and menu handlers, and initTabs wraps them in sections. onCreate builds
 * the delete-payee dialog and then either shows cached store data or starts load requests,
 * depending on the store's stale flags. startFlow uses activeFlows to allow one pending request
 * per request class. onResult cases 4, 6 and 5 clear the matching class from that set and refresh
 * the adapters. onActivityResult handles request codes 1, 2 and 3 from the screens this fragment
 * opens.
 */
package app.c2c.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayee;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment;
import com.dortevik.app.c2c.activity.CustomerToCustomerReviewPayee;
import com.dortevik.app.c2c.activity.CustomerToCustomerReviewPayment;
import com.dortevik.pioneer.R;

import app.core.ServiceMarker;
import app.account.model.TransactionType;
import app.payments.model.alerts.Alert;
import app.cards2.Account;
import app.cards2.AccountStore;
import app.cards2.Transaction;
import e.g.f.l.ids.Identifier;
import app.c2c.history.PayeeHistoryAdapter;
import app.c2c.history.TransferHistoryAdapter;
import app.alias.ResourceProvider;
import app.sami.task.SamiCall;
import app.ui.image.DrawableLoader;
import app.api.request.DeleteC2cPayeeTask;
import app.api.request.LoadAccountsRequest;
import app.api.request.LoadPayeesRequest;
import app.api.request.LoadPaymentsRequest;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.history.BaseHistoryFragment;
import app.history.HistoryAdapter;
import app.history.model.HistorySection;
import app.res.Analytics;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows the customer-to-customer payees and payment history.
 */
public class CustomerToCustomerFragment extends BaseHistoryFragment {

    public static final String CLASS_NAME = CustomerToCustomerFragment.class.getCanonicalName();

    /** A holder for the current flows */
    public final Set<Class<? extends SamiCall>> activeFlows = new HashSet<>();

    /* Adapters */
    public TransferHistoryAdapter paymentsAdapter;
    /**
     * initTabs and both refresh methods use these two adapters without a null check, so they
     * depend on initPages having created them first.
     */
    public PayeeHistoryAdapter    payeesAdapter;

    /** Prompt to delete a payee */
    public ResultDialog deletePayeeDialog;

    /** Loads images for the header buttons */
    public final DrawableLoader buttonStyler = new DrawableLoader();

    //------------------------------------------------------------------------------

    /**
     * Get the application data
     *
     * @return the application data
     */
    public static ServiceMarker getCoreData() {

        // Callers cast the result to AccountStore.
        return App.instance.getListener()
                .services;
    }

    //------------------------------------------------------------------------------

    @Override
    public void initPages() {

        // This one provider instance is captured by every listener lambda created below.
        ResourceProvider res = ResourceProvider.instance;

        // The adapter starts with an empty list; refreshPayees replaces its items once store data
        // is available.
        payeesAdapter = new PayeeHistoryAdapter(new ArrayList<Account>());

        HistoryAdapter<Account> payees = payeesAdapter;

        // The options menu gets the adapter's item list and the tapped position, and offers two
        // entries: Details and Delete.
        payees.optionsListener = (menu, items, at) -> {

            menu.getMenu()
                    .add(res.getText(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener((item) -> {

                        // The payee is looked up when the entry is chosen, not when the menu is
                        // built.
                        Account payee = items.get(at);

                        Intent intent = new Intent(getActivity(), CustomerToCustomerReviewPayee.class);
                        intent.putExtra("com.dortevik.extra.PAYEE", (Parcelable) payee);
                        // Request code 3 sends the review screen's result to case 3 of
                        // onActivityResult, which reloads payees only on result code 3254.
                        startActivityForResult(intent, 3);

                        return true;
                    });

            menu.getMenu()
                    .add(res.getText(R.string.alias_history_item_action_delete_payee_txt))
                    .setOnMenuItemClickListener((item) -> {

                        // The payee is stored as the dialog's payload so that the button callback
                        // registered in onCreate can read it back once the user answers.
                        deletePayeeDialog.setPayload((Parcelable) items.get(at));
                        deletePayeeDialog.showIfNotAdded(getFragmentManager());

                        return true;
                    });

            menu.show();
        };

        // A plain tap opens the same review screen as the Details menu entry, with the same
        // request code 3.
        payees.clickListener = (items, at) -> {

            Account payee = items.get(at);

            Intent intent = new Intent(getActivity(), CustomerToCustomerReviewPayee.class);
            intent.putExtra("com.dortevik.extra.PAYEE", (Parcelable) payee);
            startActivityForResult(intent, 3);
        };

        // The row's action logs analytics event 1850, the same event as the header's
        // create-transfer button, and then opens payment creation for this payee.
        payees.actionListener = (items, at) -> {

            Analytics.getReporter().logLevel(1850);

            Account payee = items.get(at);

            // If no items of the customer-to-customer transaction type exist, the eligibility
            // error is shown and no screen is opened.
            if (App.instance.getListener().getItemsByType(TransactionType.CUSTOMER_TO_CUSTOMER).isEmpty()) {

                showMessage(res.getText(R.string.alias_c2c_erroraccounteligibility_txt));
            }
            else {

                // Request code 1 routes the result to case 1 of onActivityResult, which refreshes
                // payments when the result code is 1.
                startActivityForResult(CustomerToCustomerCreatePayment.createIntent(payee), 1);
            }
        };

        paymentsAdapter = new TransferHistoryAdapter(new ArrayList<>(0));

        HistoryAdapter<Transaction> payments = paymentsAdapter;

        // Payment rows have a single menu entry, Details, and no delete.
        payments.optionsListener = (menu, items, at) -> {

            menu.getMenu()
                    .add(res.getText(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener((item) -> {

                        Transaction payment = items.get(at);

                        Intent intent = new Intent(getActivity(), CustomerToCustomerReviewPayment.class);
                        intent.putExtra("com.dortevik.extra.PAYMENT", payment);
                        // The payment review is opened with startActivity, so no result comes back
                        // to this fragment.
                        startActivity(intent);

                        return true;
                    });

            menu.show();
        };

        payments.clickListener = (items, at) -> {

            Transaction payment = items.get(at);

            Intent intent = new Intent(getActivity(), CustomerToCustomerReviewPayment.class);
            intent.putExtra("com.dortevik.extra.PAYMENT", payment);
            startActivity(intent);
        };
    }

    //------------------------------------------------------------------------------

    @Override
    public void initTabs() {

        ResourceProvider res = ResourceProvider.instance;

        // When the flag is false, pages holds only the history tab. When it is true, the payees
        // tab comes first.
        if (res.getBoolean(R.string.alias_is_c2c_payees_enabled)) {

            HistorySection<Account> c2cPayeeSection = new HistorySection<>(
                    res.getText(R.string.alias_c2c_payees_tab_title_txt),
                    payeesAdapter);

            // A pull-to-refresh goes through loadPayees and startFlow, so it is dropped while a
            // payee load is still pending.
            c2cPayeeSection.refreshListener = () -> {

                loadPayees();
            };

            pages.add(c2cPayeeSection);
        }

        HistorySection<Transaction> c2cHistorySection = new HistorySection<>(
                res.getText(R.string.alias_c2c_history_tab_title_txt),
                paymentsAdapter);

        c2cHistorySection.refreshListener = () -> {

            // This also goes through startFlow, so a second refresh is ignored until onResult case
            // 5 clears LoadPaymentsRequest.
            startFlow(new LoadPaymentsRequest());
        };

        pages.add(c2cHistorySection);
    }

    //------------------------------------------------------------------------------

    /**
     * Refresh the Payees Tab
     *
     * @param model data
     */
    public final void refreshPayees(final ServiceMarker model) {

        // model must be an AccountStore.
        payeesAdapter.setItems(((AccountStore) model).accountsState.value);
        // The sort runs after setItems on the adapter's items list, so the payees appear in
        // payeeNameComparator order rather than the store's order.
        Collections.sort(payeesAdapter.items, PayeeHistoryAdapter.payeeNameComparator);
        resetRefreshing();
    }

    //------------------------------------------------------------------------------

    /**
     * Refresh the payments tab
     *
     * @param model data
     */
    public final void refreshPayments(final ServiceMarker model) {

        // Payments keep the order they have in the store; unlike payees, they are not sorted.
        paymentsAdapter.setItems(((AccountStore) model).cardsState.value);
        resetRefreshing();
    }

    //------------------------------------------------------------------------------

    @Override
    public int getHeaderColor() {

        return R.string.alias_c2c_background_button_img;
    }

    //------------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        androidx.fragment.app.FragmentManager      fm     = getFragmentManager();
        DialogConfig config = new DialogConfig();

        config.cancelable = true;
        StringUtils.setDialogTexts(config,
                R.string.alias_io_form_delete_payee_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);

        // The tag "confirm_delete_payee" is passed to ResultDialog.create together with the
        // fragment manager.
        deletePayeeDialog = ResultDialog.create(fm, "confirm_delete_payee", config);

        // The callback runs on each button result. Only the ButtonType with ordinal 0 deletes the
        // payee; any other button leaves it in place.
        rx.functions.Action1<ResultDialog.ButtonType> cb = (result) -> {

            Account payee = (Account) deletePayeeDialog.getPayload();

            if (result.ordinal() == 0) {

                // Issue a flow to delete the payee
                Identifier payeeId = payee.getId();
                // The delete task goes straight to the call manager instead of through startFlow,
                // so it is not recorded in activeFlows.
                getCallManager().loadRequest(false, new DeleteC2cPayeeTask(payeeId), false);

                // The payee reload is started right after the delete request is issued.
                loadPayees();
            }
        };

        // observeButtons is given this fragment along with the callback subscription.
        deletePayeeDialog.observeButtons(this).subscribe(cb);

        ServiceMarker          coreData      = getCoreData();
        AccountStore           data          = (AccountStore) coreData;
        boolean                payeesStale   = data.accountsState.stale;
        boolean                paymentsStale = data.cardsState.stale;

        // Worked cases: if both are stale, one LoadAccountsRequest loads everything. If only
        // payees are stale, cached payments are shown and payees are loaded. If only payments are
        // stale, the reverse happens. If neither is stale, both tabs are filled from the store
        // with no request.
        if (payeesStale && paymentsStale) {

            startFlow(new LoadAccountsRequest());
        }
        else if (payeesStale) {

            refreshPayments(coreData);
            startFlow(new LoadPayeesRequest());
        }
        else if (paymentsStale) {

            refreshPayees(coreData);
            startFlow(new LoadPaymentsRequest());
        }
        else {

            refreshPayees(coreData);
            refreshPayments(coreData);
        }
    }

    //------------------------------------------------------------------------------

    @Override
    public String getTitle() {

        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlec2c_txt);
    }

    //------------------------------------------------------------------------------

    /**
     * Set up the second large button in the header graphic
     *
     * @param button the button
     */
    @Override
    public void setupSecondParallaxButton(final ImageButton button) {

        ResourceProvider res = ResourceProvider.instance;

        if (res.getBoolean(R.string.alias_is_c2c_payees_enabled)) {

            // The image name is read from a string resource through buttonStyler's own context and
            // then loaded into the button.
            buttonStyler.loadImage(button, buttonStyler.context.getString(R.string.alias_c2c_createpayeebutton_img));
            button.setContentDescription(res.getText(R.string.alias_c2c_largebuttontwo_accessibility_txt));

            // Request code 2 is handled in onActivityResult case 2, which refreshes payees from
            // the store on result 1.
            button.setOnClickListener((View v) -> {

                Analytics.getReporter().logLevel(1851);

                startActivityForResult(
                        new Intent(getActivity(), CustomerToCustomerCreatePayee.class),
                        2);
            });
        }
        else {

            // The second header button is hidden under the same flag that hides the payees tab.
            button.setVisibility(View.GONE);
        }
    }

    //------------------------------------------------------------------------------

    /**
     * Start a flow if that flow hasn't been started yet.
     *
     * @param request the flow
     */
    public final void startFlow(final SamiCall request) {

        // Set.add returns false when the class is already present, so a second request of the same
        // class is dropped. For example, pulling to refresh twice on the history tab sends only
        // one LoadPaymentsRequest until onResult case 5 removes it. Requests of different classes,
        // such as accounts and payees, can be pending at the same time.
        if (!activeFlows.add(request.getClass())) {

            return;
        }

        getCallManager().loadRequest(false, request, false);
    }

    //------------------------------------------------------------------------------

    /**
     * Set up the first large button in the header graphic
     *
     * @param button the button
     */
    @Override
    public void setupParallaxButton(final ImageButton button) {

        // The image name comes from a string resource and is loaded the same way as the second
        // button's image.
        buttonStyler.loadImage(button, buttonStyler.context.getString(R.string.alias_c2c_createtransferbutton_img));
        button.setContentDescription(ResourceProvider.instance.getText(R.string.alias_c2c_largebuttonone_accessibility_txt));

        button.setOnClickListener((View v) -> {

            // Gather some analytics from the Create Transfer
            Analytics.getReporter().logLevel(1850);
            // This is the same eligibility check as the payee row action, but it opens payment
            // creation with no payee preselected.
            if (App.instance.getListener().getItemsByType(TransactionType.CUSTOMER_TO_CUSTOMER).isEmpty()) {

                showMessage(ResourceProvider.instance.getText(R.string.alias_c2c_erroraccounteligibility_txt));
            } else {

                Intent c2cIntent       = new Intent(getActivity(), CustomerToCustomerCreatePayment.class);
                // The result returns as request code 1 and is handled in onActivityResult.
                startActivityForResult(c2cIntent, 1);
            }
        });
    }

    //------------------------------------------------------------------------------

    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle intentExtras) {

        // resetRefreshing runs for every request code, including codes this switch does not
        // handle.
        super.onResult(requestCode, resultCode, intentExtras);

        resetRefreshing();
        String msg;

        switch (requestCode) {

            // Result 200 shows the returned text and reloads payees; result 201 shows it in an
            // error dialog. Any other result code changes nothing beyond the reset above.
            case 2: {

                if (resultCode == 200) {

                    msg = intentExtras.getString(Intent.EXTRA_TEXT);
                    showMessage(msg);

                    loadPayees();
                }
                else if (resultCode == 201) {

                    msg = intentExtras.getString(Intent.EXTRA_TEXT);
                    showErrorDialog(msg, true);
                }

                break;
            }

            case 4: {

                // The class is removed before the result is checked, so a failed accounts load can
                // be started again.
                this.activeFlows.remove(LoadAccountsRequest.class);

                // Display a message if there was an error
                if (resultCode == 200) {

                    ServiceMarker coreData = getCoreData();
                    refreshPayments(coreData);
                    refreshPayees(coreData);
                    // Only the combined accounts load calls handleMessageAction for the C2C alert
                    // placement.
                    handleMessageAction(Alert.Placement.C2C);
                }
                else if (resultCode == 201) {

                    msg = intentExtras.getString(Intent.EXTRA_TEXT);

                    showErrorDialog(msg, true);
                }

                break;
            }

            case 6: {

                // This frees LoadPayeesRequest for startFlow whether the load succeeded or failed.
                this.activeFlows.remove(LoadPayeesRequest.class);

                // Display a message if there was an error
                if (resultCode == 200) {

                    refreshPayees(getCoreData());
                }
                else if (resultCode == 201) {

                    msg = intentExtras.getString(Intent.EXTRA_TEXT);

                    showErrorDialog(msg, true);
                }

                break;
            }

            case 5: {

                // This frees LoadPaymentsRequest for startFlow whether the load succeeded or
                // failed.
                this.activeFlows.remove(LoadPaymentsRequest.class);

                // Display a message if there was an error
                if (resultCode == 200) {

                    refreshPayments(getCoreData());
                }
                else if (resultCode == 201) {

                    msg = intentExtras.getString(Intent.EXTRA_TEXT);

                    showErrorDialog(msg, true);
                }

                break;
            }
        }
    }

    //------------------------------------------------------------------------------

    /**
     * Start the flow that loads the payees
     */
    public void loadPayees() {

        startFlow(new LoadPayeesRequest());
    }

    //------------------------------------------------------------------------------

    /**
     * Process any activity results that we need
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Codes 1, 2 and 3 match the startActivityForResult calls above: create payment, create
        // payee and review payee.
        switch (requestCode) {

            case 1: {

                // Result code 1 means success, and the message is read from Intent.EXTRA_TEXT. Any
                // other result code leaves the list as it is.
                if (resultCode == 1) {

                    String message = data.getStringExtra(Intent.EXTRA_TEXT);
                    showMessage(message);

                    // This redraws from the store without starting a load, so it shows whatever
                    // the store currently holds.
                    refreshPayments(getCoreData());
                }
                break;
            }

            case 2: {

                if (resultCode == 1) {

                    String successMsg = data.getStringExtra(Intent.EXTRA_TEXT);
                    showMessage(successMsg);

                    refreshPayees(getCoreData());
                }
                break;
            }

            case 3: {

                // Only result 3254 from the review screen counts. It shows the message, opens
                // progress dialog 104 and starts a payee reload through startFlow.
                if (resultCode == 3254) {

                    String message = data.getStringExtra(Intent.EXTRA_TEXT);
                    showMessage(message);

                    showProgressDialog(104);

                    loadPayees();
                }

                break;
            }

            // Forward anything else up the chain
            default: {

                // Any request code not handled above goes to BaseHistoryFragment.
                super.onActivityResult(requestCode, resultCode, data);

                break;
            }
        }
    }
}
