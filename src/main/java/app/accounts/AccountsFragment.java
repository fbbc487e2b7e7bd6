/*
 * Drives the external-transfer screen from one cached data set and a few background requests.
 * initPages builds the two adapters with their tap and menu callbacks, and initTabs wraps those
 * adapters in pages, so initPages has to run first. onStart shows the cached lists or asks for
 * them again. Each request goes through the call manager and comes back in onResult, where a
 * successful change triggers a reload. Screens opened with startActivityForResult report back in
 * onActivityResult, which shows their message and reloads on success.
 */
package app.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.app.a2a.activity.AccountToAccountCreateExternalAccount;
import com.dortevik.app.a2a.activity.AccountToAccountCreateTransfer;
import com.dortevik.app.a2a.activity.AccountToAccountReviewTransfer;
import com.dortevik.pioneer.R;

import app.a2a.adapter.ActivateAccountAdapter;
import app.a2a.adapter.ScheduledTransferAdapter;
import app.a2a.dialog.ValidateAccountDialog;
import app.alias.ResourceProvider;
import app.api.request.A2aTransfersRequest;
import app.api.request.ActivateA2aAccountRequest;
import app.api.request.DeleteAccountTask;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;
import app.model.store.AccountDataStore;
import app.net.TitledScreen;
import app.payments.model.alerts.Alert;
import app.payments.model.transfer.AccountAlias;
import app.payments.model.transfer.Transfer;
import app.payments.model.transfer.TransferRequest;
import app.ui.image.DrawableLoader;

import java.util.ArrayList;

/**
 * Home of external (A2A) transfers: the transfers tab lists the scheduled transfers, the accounts
 * tab the external accounts, which can be activated or removed. Request ids: 6 loads both lists,
 * 1 activates an account and 2 removes one. Activity request codes: 1 create transfer, 2 review
 * transfer, 3 add account.
 */
public class AccountsFragment extends BaseHistoryFragment implements TitledScreen {

    public static final String CLASS_NAME = AccountsFragment.class.getCanonicalName();

    /**
     * Both adapters are null until initPages runs, and showTransfers refills them in place each
     * time data arrives.
     */
    public ScheduledTransferAdapter transfersAdapter;
    public ActivateAccountAdapter accountsAdapter;

    /**
     * Passes the amounts of a validation dialog to the fragment that opened it.
     */
    public static final class ActivateListener implements ValidateAccountDialog.ValidateListener {
        /**
         * The dialog is shown on this fragment's child fragment manager, so its parent fragment is
         * the AccountsFragment that opened it. Being static, the listener holds no fragment
         * reference of its own, which lets it travel in the dialog's arguments as a Serializable.
         */
        @Override
        public void onConfirm(ValidateAccountDialog dialog, String accountId, String amount1, String amount2) {
            ((AccountsFragment) dialog.getParentFragment()).activateAccount(accountId, amount1, amount2);
        }
    }

    @Override
    public void initPages() {
        transfersAdapter = new ScheduledTransferAdapter(new ArrayList<TransferRequest>());
        // The row is looked up at tap time from the list the adapter passes in, so it always
        // matches the current items.
        transfersAdapter.clickListener = (items, position) -> reviewTransfer((TransferRequest) items.get(position));
        transfersAdapter.optionsListener = (menu, items, position) -> {
            // A transfer offers only a details action, and it opens the same review screen as a
            // plain tap.
            menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt))
                    .setOnMenuItemClickListener(item -> {
                        reviewTransfer((TransferRequest) items.get(position));
                        return true;
                    });
            menu.show();
        };

        accountsAdapter = new ActivateAccountAdapter(new ArrayList<AccountAlias>());
        // The action text is shown only for accounts that can be activated.
        accountsAdapter.actionListener = (items, position) -> showValidateDialog((AccountAlias) items.get(position));
        accountsAdapter.optionsListener = (menu, items, position) -> {
            // Read once when the menu opens, and then shared by both menu actions below.
            final AccountAlias account = (AccountAlias) items.get(position);
            // The comparison ignores case, so a status of "ACTIVE" also hides the activate action,
            // while an activatable account with a null status still shows it.
            if (account.activatable && !"active".equalsIgnoreCase(account.status)) {
                menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_activate_txt))
                        .setOnMenuItemClickListener(item -> {
                            showValidateDialog(account);
                            return true;
                        });
            }
            // Removal is always offered and starts at once, with no confirmation step; its outcome
            // arrives in onResult as request 2.
            menu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_delete_payee_txt))
                    .setOnMenuItemClickListener(item -> {
                        getCallManager().loadRequest(false, new DeleteAccountTask(account), false);
                        return true;
                    });
            menu.show();
        };
    }

    @Override
    public void initTabs() {
        // One listener serves both tabs, so pulling to refresh on either tab reloads both lists
        // with a single request.
        SwipeRefreshLayout.OnRefreshListener refresh = this::refreshTransfers;

        HistorySection<TransferRequest> transfers = new HistorySection<>(
                ResourceProvider.instance.getText(R.string.alias_a2a_transfers_tab_title_txt), transfersAdapter);
        transfers.refreshListener = refresh;
        // Tabs appear in the order they are added: transfers first, then accounts.
        pages.add(transfers);

        HistorySection<AccountAlias> accounts = new HistorySection<>(
                ResourceProvider.instance.getText(R.string.alias_a2a_accounts_tab_title_txt), accountsAdapter);
        accounts.refreshListener = refresh;
        pages.add(accounts);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The store is held by the App instance rather than by this fragment, so lists loaded
        // earlier can be shown without a network call.
        AccountDataStore store = App.instance.getListener();
        // Stale data is requested again; otherwise the stored lists are shown.
        if (store.banner.stale) {
            refreshTransfers();
        } else {
            showTransfers(store.banner.value);
        }
    }

    public final void refreshTransfers() {
        // Nothing is returned here. When the request finishes, onResult reads the loaded data back
        // from the store.
        getCallManager().loadRequest(false, new A2aTransfersRequest(), false);
    }

    public final void showTransfers(Transfer data) {
        // Both tabs are filled from the same Transfer: the transfers tab from getAllAccounts and
        // the accounts tab from sources.
        transfersAdapter.setItems(data.getAllAccounts());
        accountsAdapter.setItems(data.sources);
    }

    public final void reviewTransfer(TransferRequest transfer) {
        Intent intent = new Intent(getActivity(), AccountToAccountReviewTransfer.class);
        intent.putExtra("com.dortevik.extra.TRANSFER", transfer);
        // Request code 2. On RESULT_OK, onActivityResult shows the returned text and reloads.
        startActivityForResult(intent, 2);
    }

    public final void showValidateDialog(AccountAlias account) {
        Bundle args = new Bundle();
        // The account number goes to the dialog and comes back as accountId in onConfirm, which
        // passes it unchanged to activateAccount.
        args.putString("com.dortevik.extra.ACCOUNT_ID", account.accountNumber);
        args.putSerializable("com.dortevik.extra.LISTENER", new ActivateListener());
        ValidateAccountDialog dialog = new ValidateAccountDialog();
        dialog.setArguments(args);
        // The dialog must be shown on the child fragment manager; ActivateListener relies on
        // finding this fragment as the dialog's parent.
        dialog.show(getChildFragmentManager(), "validate_account");
    }

    public final void activateAccount(String accountId, String amount1, String amount2) {
        // The two amounts are passed on as strings, unparsed, and the result arrives in onResult
        // as request 1.
        getCallManager().loadRequest(false, new ActivateA2aAccountRequest(accountId, amount1, amount2), false);
    }

    @Override
    public String getTitle() {
        return ResourceProvider.instance.getText(R.string.alias_sidebar_a2abutton_txt);
    }

    /**
     * The first button starts a new transfer; without a verified external account the transfer
     * screen says that one must be added first.
     */
    @Override
    public void setupParallaxButton(ImageButton button) {
        DrawableLoader loader = new DrawableLoader();
        loader.loadImage(button, loader.context.getString(R.string.alias_create_money_transfer_button_img));
        button.setContentDescription(ResourceProvider.instance.getText(R.string.alias_sidebar_a2abutton_txt));
        button.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AccountToAccountCreateTransfer.class);
            // Marks the launch as a new transfer. Request code 1 brings the result back to
            // onActivityResult.
            intent.putExtra("com.dortevik.extra.NEW_TRANSFER", true);
            startActivityForResult(intent, 1);
        });
    }

    /**
     * The second button adds an external account.
     */
    @Override
    public void setupSecondParallaxButton(ImageButton button) {
        button.setVisibility(View.VISIBLE);
        button.setContentDescription(ResourceProvider.instance.getText(R.string.alias_a2a_user_msg_button_add_account));
        // Request code 3. onActivityResult reloads only when the add-account screen returns 200.
        button.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), AccountToAccountCreateExternalAccount.class), 3));
    }

    @Override
    public void onResult(int requestID, int resultStatus, Bundle data) {
        // super runs first. The refresh spinner then stops for every request id, including ids not
        // handled below.
        super.onResult(requestID, resultStatus, data);
        this.resetRefreshing();
        // data is read without a null check, so every result passed here must carry a Bundle. Its
        // text serves as both the success message and the error message.
        String message = data.getString(Intent.EXTRA_TEXT);
        switch (requestID) {
            case 6:
                if (resultStatus == 200) {
                    // The lists are read from the store rather than from the result bundle, so
                    // this shows whatever the request left in the store.
                    showTransfers(App.instance.getListener().banner.value);
                    this.handleMessageAction(Alert.Placement.A2A);
                } else {
                    showErrorDialog(message, true);
                }
                break;
            case 1:
            case 2:
                // For activation (1) and removal (2), a 200 shows the server text in a snackbar
                // and reloads so the change appears in the lists. Any other status shows an error
                // dialog.
                if (resultStatus == 200) {
                    showSnackbar(message);
                    refreshTransfers();
                } else {
                    showErrorDialog(message, false);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
            case 2:
                // A cancelled screen leaves the lists as they are.
                if (resultCode == Activity.RESULT_OK) {
                    showSnackbar(data.getStringExtra(Intent.EXTRA_TEXT));
                    refreshTransfers();
                }
                break;
            case 3:
                // The add-account page reports 200 on success and 201 on failure, with a message.
                if (data != null) {
                    showSnackbar(data.getStringExtra(Intent.EXTRA_TEXT));
                }
                // For example, a return of 201 with text shows the snackbar but skips the reload.
                if (resultCode == 200) {
                    refreshTransfers();
                }
                break;
            default:
                // Request codes not handled here are passed to the base fragment.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public int getHeaderColor() {
        return R.string.alias_background_money_transfer_button_img;
    }
}
