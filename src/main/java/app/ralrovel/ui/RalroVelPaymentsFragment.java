/*
 * Shows a paged list of payments and, when the shared state reports customers, a second tab
 * listing customers. It also wires search, structured filtering, per-item popup menus and the
 * activities that create, edit or review payments. Data arrives asynchronously: requests go
 * through the call manager, and onResult switches on request and result codes to store the
 * returned PaymentSettings in ralroVelData and chain further loads. refreshFilters pushes those
 * items into the adapters. Paging state lives in paymentFilter (startIndex, pageSize) and in the
 * payments tab's pagingState, so every reload resets both together. The shared object at
 * App.instance.getListener().tip.value is cleared with clearDates before each payment screen is
 * launched and on every view restore.
 */
package app.ralrovel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SearchView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dortevik.App;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.app.ralrovel.activity.RalroVelCreatePayment;
import com.dortevik.app.ralrovel.activity.RalroVelCreateUserInfo;
import com.dortevik.app.ralrovel.activity.RalroVelReviewPayment;
import com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant;
import com.dortevik.app.ralrovel.activity.RalroVelViewCustomerDetails;
import com.dortevik.pioneer.R;

import app.res.Analytics;
import app.net.TitledScreen;
import app.ui.image.DrawableLoader;
import app.api.request.CancelMoxPaymentRequest;
import app.api.request.FavoriteRalrovelPayeeTask;
import app.api.request.RalrovelCustomersRequest;
import app.api.request.RalrovelPayeesRequest;
import app.api.request.PaymentHistoryRequest;
import app.api.request.PaymentImageRequest;
import app.alias.ResourceProvider;
import app.payments.model.payment.Beneficiary;
import app.payments.model.payment.Bill;
import app.payments.model.payment.Payment;
import app.payments.model.payment.PaymentLimits;
import app.payments.model.payment.PaymentSettings;
import ui.filter.adapter.PayeeAdapter;
import ui.filter.adapter.TransferAdapter;
import ui.filter.TransferFilterFragment;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.form.filter.FilterDialog;
import app.history.BaseHistoryFragment;
import app.history.listeners.ItemMenuListener;
import app.history.listeners.PageCallback;
import app.history.listeners.PageLoader;
import app.history.model.HistorySection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>The fragment used to display view the main RalroVel screen.</p>
 */
public class RalroVelPaymentsFragment extends BaseHistoryFragment implements TitledScreen, FilterDialog.FilterResultListener<PaymentLimits> {

    /**
     * Fully qualified name of this class, taken from getCanonicalName.
     */
    public static final String CLASS_NAME = RalroVelPaymentsFragment.class.getCanonicalName();

    // Page adapters
    public PayeeAdapter merchantAdapter;
    public TransferAdapter paymentAdapter;
    public HistorySection<Payment> paymentsTab;

    /**
     * Holds both the structured filter criteria and the paging window (startIndex, pageSize). It
     * is created lazily by loadPayments with a page size of 20, or by the page loader with the
     * pager's limit. applyFilter replaces it, and it is saved and restored under the key "filter".
     */
    public PaymentLimits paymentFilter;

    // Ralrovel data bundle
    public PaymentSettings ralroVelData;

    // Filter search input text field
    public SearchView searchView;
    /**
     * Stays null until hideFilterButton supplies it, which is why applySearchMode checks it before
     * changing visibility.
     */
    public ImageButton filterButton;
    /**
     * Confirmation dialog for cancelling a payment. The menu sets the Payment to cancel as its
     * payload just before showing it.
     */
    public ResultDialog cancelDialog;
    /**
     * Sends a FavoriteRalrovelPayeeTask for the given payee through the fragment's call manager.
     * The payment menu's favorite toggle calls this with the row's payee.
     */
    public static void submitMerchantRequest(RalroVelPaymentsFragment context, Bill merchantRequest) {
		context.getCallManager().loadRequest(false, new FavoriteRalrovelPayeeTask(merchantRequest), false);
	}

	@Override
	public int getHeaderColor() {
		return R.string.alias_ralrovel_actionbuttons_background_button_img;
	}

    @Override
    public void initPages() {
        // Builds the cancel dialog and both adapters with their listeners. initTabs hands
        // paymentAdapter and merchantAdapter to the history sections, so these adapters have to
        // exist before the tabs are built.
        androidx.fragment.app.FragmentManager fm = getFragmentManager();
        DialogConfig config;

        // Payment cancel dialog
        config = new DialogConfig();
        config.cancelable = true;
        config.message = ResourceProvider.instance.getText(R.string.alias_moxpaycancelpaymentconfirmationdialog_txt);
        config.negativeText = ResourceProvider.instance.getText(R.string.alias_io_form_dialog_negative_button_txt);
        config.positiveText = ResourceProvider.instance.getText(R.string.alias_moxpaycancelpayment_positive_btn_txt);
        cancelDialog = ResultDialog.create(fm, "cancel_dialog", config);

        // The subscriber receives the pressed ResultDialog.ButtonType. Only the constant with
        // ordinal 0 acts; every other button is ignored.
        cancelDialog.observeButtons(this).subscribe(new rx.functions.Action1() {
            @Override
            public void call(final Object observed) {
                switch (((ResultDialog.ButtonType) observed).ordinal()) {
                    case 0:
                        // The payload is read back at press time, so it is whatever the menu
                        // stored last. If no payload was set, nothing is sent.
                        Payment payment = (Payment) cancelDialog.getPayload();
                        if (payment != null) {
                            getCallManager().loadRequest(false, new CancelMoxPaymentRequest(payment), false);
                        }
                        break;
                }
            }
        });

        // Customer items adapter
        merchantAdapter = new PayeeAdapter(new ArrayList<Beneficiary>());
        // Tapping a customer row opens the details screen for the beneficiary at that position.
        merchantAdapter.clickListener = new PageCallback<Beneficiary>() {
            @Override
            public void onPageReady(final List<Beneficiary> page, int position) {
                openCustomerDetails(page.get(position));
            }
        };

        // Payment items adapter
        paymentAdapter = new TransferAdapter(new ArrayList<Payment>());
        // The menu is rebuilt on every options tap. Each click listener captures the list and
        // position and reads items.get(position) only when the item is actually clicked.
        paymentAdapter.optionsListener = new ItemMenuListener<Payment>() {
            @Override
            public void showItemMenu(PopupMenu menu, final List<Payment> items, final int position) {
                menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        openPaymentReview(items.get(position));
                        return true;
                    }
                });

                // "Pay again" is offered only when the payee has at least one payment method and
                // the shared state is not in scheduled mode.
                if (!items.get(position).payee.paymentMethods.isEmpty()
                        && !App.instance.getListener().tip.value.scheduled)
                {
                    menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_ralrovel_payagain_btn_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            openMerchantPayment(items.get(position).payee);
                            return true;
                        }
                    });
                }

                // The favorite toggle is hidden in scheduled mode. Its title follows
                // payee.enabled: a payee with enabled true gets the unfavorite text, otherwise the
                // favorite text.
                if (!App.instance.getListener().tip.value.scheduled) {
                    String favoriteMenuTitle = items.get(position).payee.enabled ?
                            ResourceProvider.instance.getText(R.string.alias_moxpaymerchantdetails_unfavorite_txt)
                            : ResourceProvider.instance.getText(R.string.alias_moxpaymerchantdetails_favorite_txt);
                    menu.getMenu().add(favoriteMenuTitle).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            submitMerchantRequest(RalroVelPaymentsFragment.this, items.get(position).payee);
                            return true;
                        }
                    });
                }

                // Edit and cancel entries appear only for ready payments. Payments whose frequency
                // is not oneTime get the recurring titles, and one-time payments get the one-time
                // titles.
                if (items.get(position).ready) {
                    String editTitle;
                    String editCancelTitle;
                    if (!items.get(position).recurrence.frequency.oneTime) {
                        editTitle = ResourceProvider.instance.getText(R.string.alias_ralrovel_editrecurring_btn_txt);
                        editCancelTitle = ResourceProvider.instance.getText(R.string.alias_ralrovel_cancelrecurring_btn_txt);
                    }
                    else {
                        editTitle = ResourceProvider.instance.getText(R.string.alias_ralrovel_editonetime_btn_txt);
                        editCancelTitle = ResourceProvider.instance.getText(R.string.alias_ralrovel_cancelpayment_btn_txt);
                    }

                    // The edit entry also needs isEditable, but the cancel entry is added for
                    // every ready payment.
                    if (items.get(position).isEditable()) {
                        menu.getMenu().add(editTitle).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                openCreatePayment(items.get(position));
                                return true;
                            }
                        });
                    }

                    menu.getMenu().add(editCancelTitle).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The payload must be set before the dialog shows, because the
                            // subscriber in initPages reads it when the button is pressed.
                            cancelDialog.setPayload(items.get(position));
                            cancelDialog.showIfNotAdded(getFragmentManager());

                            return true;
                        }
                    });
                }
                menu.show();
            }
        };
        // A plain tap on a payment row opens its review, or its image request when the payment is
        // scheduled.
        paymentAdapter.clickListener = new PageCallback<Payment>() {
            @Override
            public void onPageReady(final List<Payment> page, int position) {
                openPaymentReview(page.get(position));
            }
        };
    }

    @Override
    public void initTabs() {

        // The payments tab is always added first, so it sits at index 0. That is why
        // applySearchMode treats position 0 as payments search and any other position as
        // customers.
        paymentsTab = new HistorySection<>(
                ResourceProvider.instance.getText(R.string.alias_ralrovel_payments_tab_label_txt),
                paymentAdapter
        );
        // Pull-to-refresh resets the pager, empties the accumulated items and rewinds startIndex
        // to 0 before reloading. The next response therefore starts again from the first page.
        paymentsTab.refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                paymentsTab.pagingState.reset();
                if (null != ralroVelData) {
                    ralroVelData.items.clear();
                }
                if (null != paymentFilter) {
                    paymentFilter.startIndex = 0;
                }
                loadPayments();
            }
        };
        paymentsTab.loader = new PageLoader() {
            @Override
            public void loadPage(int pageId, int limit) {
                // Pages are not requested while any refresh is running.
                if (isAnyRefreshing()) {
                    return;
                }
                if (paymentFilter == null) {
                    paymentFilter = new PaymentLimits();
                }
                // Example: with a limit of 20 and pageId 2, startIndex becomes 40 and pageSize
                // becomes 20.
                paymentFilter.pageSize = limit;
                paymentFilter.startIndex = limit * pageId;
                if (null != ralroVelData) {
                    int pageShouldEnd = ralroVelData.items.size();
                    // Continuing that example, if 60 or more items are already loaded (40 + 20),
                    // or the data is locked, no request is made.
                    if (pageShouldEnd >= paymentFilter.startIndex + paymentFilter.pageSize || ralroVelData.locked) {
                        return;
                    }
                }
                loadPayments();
            }
        };
        // The pager is reset before the section is registered, so paging starts from a clean
        // state.
        paymentsTab.pagingState.reset();
        pages.add(paymentsTab);

        // The customers tab is added here only if customers already exist. onResult can still
        // append it later, when a payment load finds customers and the pager has fewer than two
        // pages.
        if (App.instance.getListener().tip.value.hasCustomers()) {
            HistorySection merchantsTab = new HistorySection<>(
                ResourceProvider.instance.getText(R.string.alias_ralrovel_customers_tab_label_txt),
                merchantAdapter);
            pages.add(merchantsTab);
        }
    }

    public void refreshFilters() {

        // ralroVelData must be non-null. Items are set first, then the structured filter is applied,
        // then the search text on top of it.
        paymentAdapter.setItems(ralroVelData.items);

        if(paymentFilter != null) {
            paymentAdapter.filterTransfers(paymentFilter);
        }

        if(searchView != null) {
            paymentAdapter.applyFilter(searchView.getQuery());
        }

        // Customers come from the shared state's extras, not from ralroVelData, and are loaded
        // only when that state reports customers.
        if (App.instance.getListener().tip.value.hasCustomers()) {
            merchantAdapter.setItems(App.instance.getListener().tip.value.extras);
        }
    }

    /**
     * The first call with no filter creates one with a page size of 20 and startIndex 0. Later
     * calls reuse the current window, so callers rewind startIndex beforehand when they want the
     * first page.
     */
    public void loadPayments() {

        if(paymentFilter == null) {
            paymentFilter = new PaymentLimits();
            paymentFilter.pageSize = 20;
        }

        getCallManager().loadRequest(false, new PaymentHistoryRequest(paymentFilter), false);
    }

    public void loadMerchants() {

        // Requests the payee list with no parameters. Its result arrives asynchronously through
        // onResult.
        getCallManager().loadRequest(false, new RalrovelPayeesRequest(), false);
    }

    /**
     * This listener enables switching the SearchView state between payments and customers
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Switching pages clears the query and installs the search listener and hint for that
        // page.
        public void onPageSelected(int position) {

            applySearchMode(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Both paths start activities with request code 1. On RESULT_OK, onActivityResult reloads the
     * payment list from the first page.
     */
    public final void startNewPayment() {

        if (App.instance.getListener().tip.value.scheduled) {
            // Merchant mode needs exactly one selection, and anything else throws. The merchant is
            // read from this fragment's data before the shared RalroVel data is reset.
            if(ralroVelData.selections.size() == 1) {
                Bill merchant = ralroVelData.selections.get(0);

                App.instance.getListener().tip.value.clearDates();
                Intent createPayment = new Intent(getActivity(), RalroVelCreateUserInfo.class);
                createPayment.putExtra(RalroVelMerchantFragment.merchantExtraKey, merchant);
                startActivityForResult(createPayment, 1);
            }
            else {
                throw new AssertionError("Merchant data was not provided!");
            }
        }
        else {
            App.instance.getListener().tip.value.clearDates();
            Intent startMerchantSelection = new Intent(getActivity(), RalroVelSelectMerchant.class);
            startActivityForResult(startMerchantSelection, 1);
        }
    }

    /**
     * Passes the payee together with the payment as the payment to update, using request code 1 so
     * that a successful edit reloads the list.
     */
    public final void openCreatePayment(Payment payment) {
        App.instance.getListener().tip.value.clearDates();
        Intent createPayment = new Intent(getActivity(), RalroVelCreatePayment.class);
        createPayment.putExtra(RalroVelMerchantFragment.merchantExtraKey, payment.payee);
        createPayment.putExtra(RalroVelCreatePayment.EXTRA_PAYMENT_TO_UPDATE, payment);
        startActivityForResult(createPayment, 1);
    }

    /**
     * The query is cleared before the new listener is installed, so any callback this triggers
     * reaches the previous mode's listener.
     */
    public final void applySearchMode(int position) {

        searchView.setQuery("", true);
        switch (position) {
            case 0:
                // Payments mode shows the filter button, because structured filtering applies only
                // to payments.
                searchView.setQueryHint(ResourceProvider.instance.getText(R.string.alias_account_details_search_hint_txt));
                if (filterButton != null) {
                    filterButton.setVisibility(View.VISIBLE);
                }
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(final String newText) {
                        // Each text change schedules work 500 ms later on a new Handler. That work
                        // first restores the list that existed before the last text search, then
                        // applies newText unless it is empty. An empty query therefore leaves the
                        // restored, unsearched list in place.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                // After a text search with no structured filter, the list resets
                                // to filteredTransfers. Once a structured filter has also run, it
                                // resets to matchingTransfers.
                                if (paymentAdapter.searchApplied && !paymentAdapter.criteriaApplied) {
                                    paymentAdapter.setItems(paymentAdapter.filteredTransfers);
                                } else if (paymentAdapter.searchApplied) {
                                    paymentAdapter.setItems(paymentAdapter.matchingTransfers);
                                }
                                // The flag is cleared before any new search runs, so the next
                                // change restores from the right list only if a search actually
                                // ran.
                                paymentAdapter.searchApplied = false;
                                if (!newText.isEmpty()) {
                                    paymentAdapter.applyFilter(newText);
                                }
                            }
                        }, 500);
                        return true;
                    }
                });
                break;
            default:
                // Customers mode hides the filter button, because the structured filter applies
                // only to payments.
                searchView.setQueryHint(ResourceProvider.instance.getText(R.string.alias_ralrovel_search_customers_hint_txt));
                if (filterButton != null) {
                    filterButton.setVisibility(View.GONE);
                }
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(final String newText) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run(){
                                // Same restore-then-filter pattern as payments: the pre-search
                                // list is brought back from filteredPayees, and the new text is
                                // applied only when it is not empty.
                                if (merchantAdapter.isFiltered) {
                                    merchantAdapter.setItems(merchantAdapter.filteredPayees);
                                }
                                merchantAdapter.isFiltered = false;
                                if (!newText.isEmpty()) {
                                    merchantAdapter.applyFilter(newText);
                                }
                            }
                        }, 500);
                        return true;
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        // Codes 1 and 6 are the ones this fragment passes when starting the create, pay-again,
        // edit and review activities. Any other code goes to the base class.
        if (requestCode == 1 || requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, the snackbar shows the text the finished activity put in its
                // result. The list is then emptied, the pager is reset, startIndex is rewound to 0
                // and the first page is reloaded. Any other result code leaves the list unchanged.
                showSnackbar(result.getStringExtra("com.dortevik.extra.SNACKBAR_TEXT"));
                if (null != ralroVelData) {
                    ralroVelData.items.clear();
                }
                paymentsTab.pagingState.reset();
                if (null != paymentFilter) {
                    paymentFilter.startIndex = 0;
                }
                loadPayments();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, result);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        // The shared RalroVel data is reset on every restore, before any saved state is read back.
        App.instance.getListener().tip.value.clearDates();

        // The keys match those written in onSaveInstanceState. With no saved state, ralroVelData
        // stays as it was.
        if (savedInstanceState != null) {
            ralroVelData = (PaymentSettings) savedInstanceState.getSerializable("bundle");
            paymentFilter = (PaymentLimits) savedInstanceState.getSerializable("filter");
        }

        // The page-change listener and initial search mode are set up only when customers exist.
        // Otherwise the mode comes from hideSearchView, which uses payments mode.
        if (App.instance.getListener().tip.value.hasCustomers()) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            applySearchMode(getSelectedTab());
        }

        // With no data, an empty PaymentSettings is created so later code can read its fields, and
        // payees are requested. Existing data is pushed straight back into the adapters.
        if (ralroVelData == null) {
            ralroVelData = new PaymentSettings();
            loadMerchants();
        }
        else {
            refreshFilters();
        }
    }

    @Override
    public String getTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlemoxpay_txt);
    }

    /**
     * Pay-again path: only the payee is passed, with no payment to update, so a new payment is
     * created for that payee.
     */
    public final void openMerchantPayment(Bill merchant) {

        App.instance.getListener().tip.value.clearDates();
        Intent createPayment = new Intent(getActivity(), RalroVelCreatePayment.class);
        createPayment.putExtra(RalroVelMerchantFragment.merchantExtraKey, merchant);
        startActivityForResult(createPayment, 1);
    }

    @Override
    public void setupParallaxButton(ImageButton parallaxButton) {

        // Makes the button visible, loads its image from a string resource, and on click logs an
        // analytics event before starting a new payment.
        parallaxButton.setVisibility(View.VISIBLE);
        DrawableLoader loader = new DrawableLoader();
        loader.loadImage(parallaxButton, loader.context.getString(R.string.alias_ralrovel_new_payment_button_img));
        parallaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getReporter().logLevel(2124);
                startNewPayment();
            }
        });
    }

    public final void openPaymentReview(Payment payment) {

        App.instance.getListener().tip.value.clearDates();

        // Scheduled payments do not open the review screen. Instead, a PaymentImageRequest is sent
        // through the call manager. All other payments open the review activity with request code
        // 6.
        if (payment.scheduled) {
            if (payment.scheduled) {
                getCallManager().loadRequest(false, new PaymentImageRequest(payment), false);
            }
        }
        else {
            Intent paymentReview = new Intent(getActivity(), RalroVelReviewPayment.class);
            paymentReview.putExtra("com.dortevik.intent.extra.EXTRA_PAYMENT", payment);
            startActivityForResult(paymentReview, 6);
        }
    }

    @Override
    public void applyFilter(Serializable filterRequest) {
        // The pager is reset on every filter change, and then its completion is taken from the
        // current data.
        paymentFilter = (PaymentLimits)filterRequest;
        paymentsTab.pagingState.reset();
        // ralroVelData must be non-null here. The pager is marked complete when the data is locked.
        paymentsTab.pagingState.setLoadComplete(ralroVelData.locked);
        // If either a structured filter or a text search had been applied, the list from before
        // them is restored. Both flags are then cleared and only the new filter is applied.
        if (paymentAdapter.criteriaApplied || paymentAdapter.searchApplied){
            paymentAdapter.setItems(paymentAdapter.filteredTransfers);
        }
        paymentAdapter.criteriaApplied = false;
        paymentAdapter.searchApplied = false;
        paymentAdapter.filterTransfers(paymentFilter);
        // The search text is cleared without submitting.
        searchView.setQuery("", false);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle resultData) {

        // The base class handles every result first. The switch then acts on request codes 2, 3,
        // 4, 7, 11 and 12, and within each only on result codes 200 and 201.
        super.onResult(requestCode, resultCode, resultData);

        switch (requestCode) {
            case 2:
                switch (resultCode) {
                    case 200:
                        // On 200, the returned bundle becomes ralroVelData, and its selections,
                        // option types, delivery options and state are copied into the shared
                        // state before payments are loaded.
                        ralroVelData = (PaymentSettings) resultData.getSerializable("com.dortevik.intent.extra.RALROVEL_DATA_BUNDLE");

                        // Load MoX Pay data
                        App.instance.getListener().tip.value.selections = ralroVelData.selections;
                        App.instance.getListener().tip.value.optionTypes = ralroVelData.optionTypes;
                        App.instance.getListener().tip.value.deliveryOptions = ralroVelData.deliveryOptions;
                        App.instance.getListener().tip.value.state = ralroVelData.state;

                        loadPayments();
                        break;
                    case 201:
                        String errorMessage = resultData.getString(Intent.EXTRA_TEXT);
                        // On 201, ralroVelData becomes the shared state object itself rather than
                        // a copy, so later changes to either one are seen through both.
                        ralroVelData = App.instance.getListener().tip.value;
                        showErrorDialog(errorMessage, false);
                        refreshFilters();
                        break;
                }
                break;
            case 3:
                switch (resultCode) {
                    case 200:
                        loadMerchants();
                        break;
                    case 201:
                        showErrorDialog(resultData.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
            case 4:
                switch (resultCode) {
                    case 200:
                        ralroVelData = (PaymentSettings) resultData.getSerializable("com.dortevik.intent.extra.RALROVEL_DATA_BUNDLE");
                        // The pager takes its completion from the bundle's locked flag and is no
                        // longer pending.
                        paymentsTab.pagingState.loadComplete = ralroVelData.locked;
                        paymentsTab.pagingState.loadPending = false;

                        if (App.instance.getListener().tip.value.hasCustomers()) {
                            // The customers tab is appended at the end and the page-change
                            // listener registered only when the pager has fewer than two pages, so
                            // the tab is not added twice. Customers are then requested. Without
                            // customers, the adapters are refreshed directly.
                            if(viewPager.getAdapter().getCount() < 2) {
                                String customersTabText = ResourceProvider.instance.getText(R.string.alias_ralrovel_customers_tab_label_txt);
                                HistorySection customerPage = new HistorySection<>(customersTabText, merchantAdapter);
                                insertPage(customerPage, pages.size());
                                viewPager.addOnPageChangeListener(pageChangeListener);
                            }
                            getCallManager().loadRequest(false, new RalrovelCustomersRequest(), false);
                        }
                        else {
                            refreshFilters();
                        }
                        break;
                    case 201:
                        // A failed page load moves startIndex back by one page. Example: pageSize
                        // 20 and startIndex 40 become 20, while startIndex 10 stays 10. A pageSize
                        // of 0 or less counts as 20 here.
                        if (paymentFilter != null) {
                            int limit = paymentFilter.pageSize;
                            if (limit <= 0) {
                                limit = 20;
                            }
                            if (paymentFilter.startIndex >= limit) {
                                paymentFilter.startIndex = paymentFilter.startIndex - limit;
                            }
                        }
                        if (null != paymentsTab.pagingState) {
                            paymentsTab.pagingState.loadPending = false;
                            // nextPage is stepped back one, never below 0, and the loading
                            // indicator is turned off.
                            if (paymentsTab.pagingState.nextPage > 0) {
                                paymentsTab.pagingState.nextPage--;
                            }
                        }
                        paymentsTab.adapter.setLoading(false);
                        // The error dialog targets this fragment with code 7, so its outcome comes
                        // back here under case 7.
                        showErrorDialogWithTarget(resultData.getString(Intent.EXTRA_TEXT), false, this, 7);
                        break;
                }
                break;
            case 7:
                switch (resultCode) {
                    case 200:
                        // On 200, the message is shown and payments are reloaded with the current
                        // window.
                        showSnackbar(resultData.getString(Intent.EXTRA_TEXT));
                        loadPayments();
                        break;
                    case 201:
                        showErrorDialog(resultData.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
            case 11:
                switch (resultCode) {
                    case 200:
                        // Result 200 re-applies the current data, filter and search to the
                        // adapters.
                        refreshFilters();
                        break;
                    case 201:
                        showErrorDialog(resultData.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
                break;
            case 12:
                switch (resultCode) {
                    case 200:
                        // The adapters are refreshed before the returned payment is opened through
                        // openPaymentReview.
                        refreshFilters();
                        openPaymentReview((Payment) resultData.getSerializable("com.dortevik.intent.extra.PAYMENT"));
                        break;
                    case 201:
                        showErrorDialog(resultData.getString(Intent.EXTRA_TEXT), false);
                        break;
                }
            default:
                break;
        }
    }

    @Override
    public void showRequestProgress(int requestCode, int progressDialogType) {
        // Request 4 shows no progress dialog while the payment list is still empty. Every other
        // request goes to the base handling.
        if (requestCode == 4 && paymentAdapter.isEmpty()) {
            return;
        } else {
            super.showRequestProgress(requestCode, progressDialogType);
        }
    }


    @Override
    public void hideSearchView(SearchView searchView) {

        this.searchView = searchView;
        searchView.setVisibility(View.VISIBLE);
        applySearchMode(0);
    }

    public final void openCustomerDetails(Beneficiary beneficiary) {
        // Started with startActivity, so no result comes back to onActivityResult.
        Intent intent = new Intent(getActivity(), RalroVelViewCustomerDetails.class);
        intent.putExtra("com.dortevik.intent.extra.CUSTOMER", beneficiary);
        startActivity(intent);
    }

    @Override
    public void hideFilterButton(ImageButton filterSelect) {

        // Stores the button for applySearchMode, shows it, and on click replaces any dialog tagged
        // "filter_dialog" in the child fragment manager. The new dialog is built from the current
        // filter and payment data.
        filterButton = filterSelect;
        filterSelect.setVisibility(View.VISIBLE);
        filterSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.fragment.app.DialogFragment transferFilterDialog = (TransferFilterFragment)getChildFragmentManager().findFragmentByTag("filter_dialog");

                // If there was a dialog, remove it.
                if(transferFilterDialog != null) {
                    transferFilterDialog.dismiss();
                }

                transferFilterDialog = TransferFilterFragment.newInstance(
                        paymentFilter,
                        ralroVelData);
                transferFilterDialog.show(getChildFragmentManager(), "filter_dialog");
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the data and filter under the same keys that onViewStateRestored reads.
        super.onSaveInstanceState(outState);
        outState.putSerializable("bundle", ralroVelData);
        outState.putSerializable("filter", paymentFilter);
    }
}
