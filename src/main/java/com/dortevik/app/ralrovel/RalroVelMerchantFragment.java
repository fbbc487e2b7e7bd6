package com.dortevik.app.ralrovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SearchView;

import com.dortevik.App;
import com.dortevik.app.ralrovel.activity.RalroVelCreatePayment;
import com.dortevik.app.ralrovel.activity.RalroVelCreateUserInfo;
import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentTransaction;

import app.ralrovel.review.MerchantDetailsFragment;
import app.net.TitledScreen;
import app.api.request.RalrovelPayeesRequest;
import app.api.request.FavoriteRalrovelPayeeTask;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;
import ui.filter.adapter.PayeeImageAdapter;
import app.payments.model.payment.Bill;
import app.payments.model.payment.PaymentSettings;
import app.alias.ResourceProvider;

import java.util.ArrayList;

/**
 * This class represents the initial RalroVel Merchant full screen
 *
 */
public class RalroVelMerchantFragment extends BaseHistoryFragment implements TitledScreen, MerchantDetailsFragment.MerchantDetailsHost {

    private static final int LOOKUP_LOCATE_REQUEST_CODE = 2;
    private static final int LIST_REQUEST_CODE          = 3;

    /**
     * Built from the canonical class name plus a suffix. RalroVelCreateAch reads the merchant Bill
     * back out of its intent under this same key.
     */
    public static final String merchantExtraKey = RalroVelMerchantFragment.class.getCanonicalName() + "EXTRA_MERCHANT";

    public PayeeImageAdapter merchantAdapter;

    public PaymentSettings merchantState;

    @Override
    public String getTitle () {
        super.getTitle();
        return "";
    }

    @Override
    public void initPages () {
        merchantAdapter = new PayeeImageAdapter(new ArrayList<>());

        // The popup menu is rebuilt each time it opens. "Details" appears only when the merchant's
        // address has a non-empty city. "Pay now" always appears. The favorite toggle appears only
        // when merchantState.visible is set, and its label follows the merchant's enabled flag.
        merchantAdapter.optionsListener = (v, data, position) -> {
            /*
            Only merchants with a known city have details to show
             */
            if (null != data.get(position).address && null!= data.get(position).address.city && !data.get(position).address.city.isEmpty()) {
                /*
                Setup a menu to allow the user to get more information about a particular merchant
                 */
                v.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener
                        (item -> {
                    showMerchantDetails(data.get(position));

                    return true;
                });
            }
            /*
            Setup a menu to allow the user to proceed with a payment to a particular merchant
             */
            v.getMenu().add(ResourceProvider.instance.getText(R.string.alias_moxpaymerchantdetails_paynow_btn_txt)).setOnMenuItemClickListener(item -> {
                openPaymentScreen  (data.get(position));
                return true;

            });
            /*
            Check if the user can modify the favorite status of a merchant
             */
            if(merchantState.visible) {
                /*
                Add logic to check if this merchant is favorited, and set the menu option approriately
                 */
                final String favoriteString = data.get(position).enabled ?
                        ResourceProvider.instance.getText(R.string.alias_moxpaymerchantdetails_unfavorite_txt) :
                        ResourceProvider.instance.getText(R.string.alias_moxpaymerchantdetails_favorite_txt);
                v.getMenu().add(favoriteString).setOnMenuItemClickListener(item -> {
                    // Returning true marks the click as handled, so the menu does nothing more
                    // with it.
                    getCallManager().loadRequest(false, new FavoriteRalrovelPayeeTask(data.get(position)), false);
                    /*
                    If the user "favorites" a merchant, we'll reload the merchant list screen
                    */
                    return true;
                });
            }
            // Show the menu only after all items are added, so every entry appears at once.
            v.show();
        };

        merchantAdapter.clickListener = (data, position) -> {
            /*
            Only merchants with a known city have details to show
             */
           if(null!=data.get(position).address &&  null != data.get(position).address.city && !data.get(position).address.city.isEmpty()) {
               showMerchantDetails(data.get(position));
           }
        };
    }

    /**
     * Needs merchantState to be non-null. Callers reach this after loadOrRefresh has created the
     * state, after it was restored, or after a successful lookup replaced it.
     */
    public void refreshList () {
        merchantAdapter.setItems(merchantState.selections);
    }

    public void loadMerchants () {
        RalrovelPayeesRequest request = new RalrovelPayeesRequest();
        getCallManager().loadRequest(false, request, false);
    }

    /**
     * Takes the loading row off the merchant list.
     */
    public void hideLoading () {
        merchantAdapter.setLoading(false);
    }

    @Override
    public void initTabs () {
        addPage(new HistorySection(merchantAdapter));
    }

    @Override
    public void hideSearchView (SearchView searchView) {
        super.hideSearchView(searchView);

        searchView.setQueryHint(ResourceProvider.instance.getText(R.string.alias_ralrovel_search_merchants_txt));

        searchView.setVisibility(View.VISIBLE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange (String newText) {

                // Every keystroke posts its own task that runs 500 ms later. Earlier tasks are not
                // cancelled, so each one still runs, in posting order, with its own text.
                new Handler().postDelayed(() -> {
                    PayeeImageAdapter merchantAdapter = RalroVelMerchantFragment.this.merchantAdapter;

                    if (merchantAdapter.isFiltered) {
                        merchantAdapter.setItems(merchantAdapter.filteredPayees);
                    }

                    // The flag is cleared before applyFilter, so the next pass resets the adapter
                    // only if applyFilter sets the flag again.
                    merchantAdapter.isFiltered = false;

                    RalroVelMerchantFragment.this.merchantAdapter.applyFilter(newText);
                }, 500);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit (String query) {
                // Called when the user submits the query. This could be due to a key press on the
                // keyboard or due to pressing a submit button.
                // The listener can override the standard behavior by returning true
                // to indicate that it has handled the submit request. Otherwise return false to
                // let the SearchView handle the submission by launching any associated intent.
                searchView.clearFocus();
                return true;
            }
        });
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key "bundle" must match the one read in onViewStateRestored.
        outState.putSerializable("bundle", merchantState);
    }

    @Override
    public void onViewStateRestored (Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored only when there is saved state. If none is found, the state stays as it
            // was, and a null state makes loadOrRefresh fetch again.
            merchantState = (PaymentSettings) savedInstanceState.getSerializable("bundle");
        }
    }

    @Override
    public void onResume () {
        super.onResume();

        // Skip while a refresh is already running, so returning to the screen does not send a
        // second request.
        if (isAnyRefreshing())
            return;

        loadOrRefresh();
    }

    public void loadOrRefresh () {
        // A null state means nothing has been loaded yet: create an empty holder and fetch.
        // Otherwise, redraw from the cached selections without a network call.
        if (merchantState == null) {
            merchantState = new PaymentSettings();
            loadMerchants();
        } else {
            refreshList();
        }
    }

    public final void openPaymentScreen (Bill merchant) {
        /*
            Perform cleanup on payment state
         */
        App.instance.getListener().tip.value.clearDates();

        Intent intent;
        // When merchantState.visible is set, go straight to payment entry. Otherwise, collect user
        // info first.
        if (merchantState.visible) {
            intent = new Intent(getActivity(), RalroVelCreatePayment.class);
        } else {
            intent = new Intent(getActivity(), RalroVelCreateUserInfo.class);
        }

        intent.putExtra(merchantExtraKey, merchant);

        // Request code 1 is the one handled in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Forward the result to the host activity first, so the caller gets it even on the
                // early return below.
                getActivity().setResult(resultCode, data);
                switch (resultCode) {
                    // If the shared state is not visible, stay on this
                    // screen and show any snackbar text. Otherwise close the host. A result of 444
                    // also closes it.
                    case Activity.RESULT_OK:
                        if (!App.instance.getListener().tip.value.visible) {
                            if (data != null) {
                                final String snackbarText = data.getStringExtra("com.dortevik.extra.SNACKBAR_TEXT");
                                showSnackbar(snackbarText);
                            }
                            return;
                        }
                        getActivity().finish();
                        break;
                    case 444:
                        getActivity().finish();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onResult (int requestCode, int returnCode, Bundle data) {
        super.onResult(requestCode, returnCode, data);

        // Refresh and loading indicators are cleared for every completed call, whatever the
        // request code.
        resetRefreshing();
        hideLoading();

        switch (requestCode) {
            case LIST_REQUEST_CODE:
                switch (returnCode) {

                    /*
                        Load the list if it returns a success value
                     */
                    case 200:
                        loadMerchants();
                        break;

                    /*
                        Otherwise, show a snackbar
                     */
                    case 201:
                        // A 201 reply expects data to be present and to carry the message under
                        // EXTRA_TEXT.
                        String msg = data.getString(Intent.EXTRA_TEXT);
                        showMessage(msg);
                        break;
                }
                break;

            case LOOKUP_LOCATE_REQUEST_CODE:
                switch (returnCode) {

                    case 200:
                        // On success, adopt the shared state as this screen's state, so
                        // refreshList shows its selections.
                        merchantState = App.instance.getListener().tip.value;

                        refreshList();
                        break;

                    /*
                        Otherwise, try to return an error message
                     */
                    case 201:
                        final String errorMessage = data.getString(Intent.EXTRA_TEXT);
                        showErrorMessage(errorMessage);
                        break;

                }
                break;
        }
    }

    public final void showMerchantDetails (Bill bill) {
        androidx.fragment.app.DialogFragment dialog = MerchantDetailsFragment.newInstance(bill);

        FragmentTransaction dialogTransaction = getChildFragmentManager().beginTransaction();
        dialogTransaction.setCustomAnimations (R.animator.fragment_enter, R.animator.fragment_exit,
                0, R.animator.fragment_exit);

        // Tagged "merchant_details" in the child fragment manager, with the enter and exit
        // animations set above.
        dialog.show(dialogTransaction, "merchant_details");
    }

    @Override
    public void onPayNow (Bill merchant) {
        openPaymentScreen(merchant);
    }

    @Override
    public void onFavoriteChanged () {
        // A favorite change made in the details dialog reloads the whole merchant list.
        loadMerchants();
    }
}
