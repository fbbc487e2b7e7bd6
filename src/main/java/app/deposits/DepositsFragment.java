/*
 * Shows the user's deposits as a history screen with one section, backed by a TransferListAdapter
 * that is filled from the cached deposit list held by App.instance.getListener(). initPages builds
 * the adapter and its tap and menu handlers, and both handlers open ReviewDepositActivity for the
 * chosen transaction. initTabs wraps that adapter in a section whose pull-to-refresh sends an
 * RdcsListRequest, so it reads depositsAdapter and needs initPages to have run first.
 * refreshPending is set when a request goes out and cleared in onResult on result code 200 or in
 * onErrorDismissed; onStart reads it so a start during a request sends no second one. The header
 * button opens CreateDepositActivity only after camera, account and permission checks.
 */
package app.deposits;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.app.deposits.activity.CreateDepositActivity;
import com.dortevik.app.deposits.activity.ReviewDepositActivity;
import com.dortevik.pioneer.R;

import app.account.model.TransactionType;
import app.alias.ResourceProvider;
import app.api.request.RdcsListRequest;
import app.history.BaseHistoryFragment;
import app.history.listeners.ItemMenuListener;
import app.history.listeners.PageCallback;
import app.history.model.HistorySection;
import app.payments.model.alerts.Alert;
import app.payments.model.transaction.Transaction;
import app.res.Analytics;
import app.transfer.list.TransferListAdapter;
import app.ui.base.BaseActivity;
import app.ui.base.PermissionType;
import app.ui.image.DrawableLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepositsFragment extends BaseHistoryFragment {

    public static final String TAG = DepositsFragment.class.getCanonicalName();

    /** Can only have one asynchronous refresh at a time, this stores weather one was started */
    public boolean refreshPending;

    /**
     * Created in initPages, handed to the section built in initTabs, and refilled by loadDeposits
     * from the cache.
     */
    public TransferListAdapter depositsAdapter;

    @Override
    public final String getTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitledeposits_txt);
    }

    @Override
    public void initPages() {
        depositsAdapter = new TransferListAdapter(new ArrayList());
        // A row tap logs an analytics level, then opens the review screen with the tapped
        // transaction as the extra, using the same request code 103 as the options menu and the
        // new-deposit button.
        depositsAdapter.clickListener = new PageCallback<Transaction>() {

            @Override
            public void onPageReady(List<Transaction> items, int position) {
                Analytics.getReporter().logLevel(2187);
                Intent reviewDepositIntent = new Intent(getActivity(), ReviewDepositActivity.class);
                reviewDepositIntent.putExtra("com.dortevik.extra.DEPOSIT", items.get(position));
                startActivityForResult(reviewDepositIntent, 103);
            }
        };
        depositsAdapter.optionsListener = new ItemMenuListener<Transaction>() {

            @Override
            public void showItemMenu(PopupMenu menu, final List<Transaction> items, final int position) {
                // The popup gets a single details entry whose click repeats the row-tap behaviour;
                // the menu is shown only after the entry is added.
                menu.getMenu()
                        .add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt))
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                Analytics.getReporter().logLevel(2187);
                                Intent reviewDepositIntent = new Intent(getActivity(), ReviewDepositActivity.class);
                                reviewDepositIntent.putExtra("com.dortevik.extra.DEPOSIT", (Serializable) items.get(position));
                                startActivityForResult(reviewDepositIntent, 103);
                                // Returning true marks the menu click as handled.
                                return true;
                            }

                        });
                menu.show();
            }
        };

    }

    @Override
    public void initTabs() {
        HistorySection section = new HistorySection("activity", depositsAdapter);
        // Pull-to-refresh does the same as refreshDeposits: it marks a refresh pending and
        // requests the deposit list, whose result arrives in onResult.
        section.refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DepositsFragment.this.refreshPending = true;
                DepositsFragment.this.getCallManager().loadRequest(false, new RdcsListRequest(), false);
            }
        };
        // This section is the only page the fragment adds.
        pages.add(section);
    }

    /**
     * Fills the adapter from the cached deposits
     */
    public void loadDeposits() {

        // While the cached deposit list is stale, the adapter keeps whatever it already shows.
        if ( ! App.instance.getListener().deposits.stale) {
            // The cached list is handed to the adapter as it is, replacing whatever rows were
            // shown.
            depositsAdapter.setItems(App.instance.getListener().deposits.value);
        }
    }

    /**
     * Method that refresh the deposits
     */
    public void refreshDeposits() {

        // Set before the request is sent so that onStart, if it runs while the request is out,
        // does not send another; it is cleared again in onResult or onErrorDismissed.
        refreshPending = true;
        getCallManager().loadRequest(false, new RdcsListRequest(), false);
    }

    @Override
    public void onStart() {

        super.onStart();

        // While a refresh is pending, nothing happens here. A stale list is
        // fetched again. Otherwise the cached list fills the adapter only when it is empty, so
        // items already shown are not replaced on every start.
        if ( ! refreshPending) {
            if (App.instance.getListener().deposits.stale) {
                refreshDeposits();
            } else {
                if (depositsAdapter.isEmpty()) {
                    loadDeposits();
                }
            }
        }
    }

    @Override
    public int getHeaderColor() {

        return R.string.alias_background_deposits_button_img;
    }

    @Override
    public final void setupParallaxButton(ImageButton button) {

        // Setup new deposit button
        DrawableLoader drawableLoader = new DrawableLoader();
        // The image to show is named by a string resource and is loaded into the button.
        drawableLoader.loadImage(button,
                drawableLoader.context.getString(R.string.alias_add_new_deposit_button_img));
        button.setContentDescription(ResourceProvider.instance.getText(R.string.alias_deposits_largebuttonone_accessibility_txt));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: camera hardware, then at least one RDC-type item to
                // deposit into, then camera access. The first two show a snackbar on failure,
                // while a false result from checkAccess leaves this handler without doing anything
                // more.
                Analytics.getReporter().logLevel(1080);

                // check for camera
                if ( getActivity().getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    // Make sure the user has accounts to deposit into.
                    if ( !App.instance.getListener().getItemsByType(TransactionType.RDC).isEmpty()) {
                        Analytics.getReporter().logLevel(2118);
                        if ( ((BaseActivity) getActivity()).checkAccess(PermissionType.CAMERA,
                                R.id.btn_deposits_new_deposit)) {
                            Intent createDepositIntent = new Intent(getActivity(),
                                    CreateDepositActivity.class);
                            startActivityForResult(createDepositIntent, 103);
                        }
                    }

                    // error state no accounts to deposit into
                    else {
                        showSnackbar(ResourceProvider.instance.getText(R.string.alias_deposit_erroraccounteligibility_txt));
                    }
                }

                // error state no camera found
                else {
                    showSnackbar(ResourceProvider.instance.getText(R.string.alias_camera_usermsgerrorcameranotfound_txt));
                }
            }
        });
    }

    @Override
    public void onResult(
            int requestCode, int resultCode, Bundle data) {
        super.onResult(requestCode, resultCode, data);
        // Called before the request code is examined, so it runs for every result, including codes
        // this fragment otherwise ignores.
        resetRefreshing();
        switch (requestCode) {
            // Only request code 1 is handled. Result 200 clears refreshPending and reloads from
            // the cache, result 201 shows the error text from EXTRA_TEXT, and any other result
            // code does nothing.
            case 1:
                switch (resultCode) {
                    case 200:
                        refreshPending = false;
                        // loadDeposits still skips filling the adapter if the cache is marked
                        // stale.
                        loadDeposits();
                        handleMessageAction(Alert.Placement.RDC);
                        break;
                    case 201:
                        // refreshPending stays true while this dialog is up, so onStart sends no
                        // new request until onErrorDismissed clears it.
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;

        }
    }

    @Override
    public void onErrorDismissed(int requestCode) {

        switch (requestCode) {

            // Pairs with result 201 in onResult: only after the error dialog is dismissed can
            // onStart request the list again.
            case 1:
                refreshPending = false;
                break;
        }
    }
}
