/*
 * Shows an existing P2P transfer stored in the intent, using the parent's detail rows plus the
 * date, status and fee. When the transfer has a recipient, a delete action goes through the
 * overridden sendPayment, which opens a confirmation dialog instead of submitting. Confirming that
 * dialog sends a CancelP2PPayment request. Each resume with details enabled requests fresh
 * details, guarded by refreshPending, and onResult stores the refreshed transfer and redraws the
 * fee.
 */
package com.dortevik.app.fullp2p.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentManager;

import app.alias.ResourceProvider;
import app.api.request.CancelP2PPayment;
import app.api.request.P2pDetailsRequest;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.res.Analytics;
import app.template.model.ActionButton;
import text.format.DateFormats;
import text.format.MoneyFormats;
import e.g.f.l.transfers.Transfer;
import app.util.StringUtils;

/**
 * Activity for managing a P2P payment. It shows the details of a
 * previously created p2p transaction and gives the user the
 * delete option when it is possible with an
 * associated confirmation dialog.
 *
 */
final public class FullPersonToPersonReviewPaymentActivity extends FullPersonToPersonSubmitPaymentActivity {

  @Override
  public String getToolbarTitle() {
    return ResourceProvider.instance.getText(R.string.alias_fullp2p_screentitlepayment_txt);
  }

  @Override public void loadContent() {
    final Transfer payment = getPayment();
    addDetailNoTitle(payment);
    // Only transfers with a recipient get the cancel text on item 1 and the delete button.
    if (getPayment().hasRecipient) {
      updateItemText(ResourceProvider.instance.getText(R.string.alias_global_payments_cancelbutton_txt), 1);
      ActionButton.Builder deleteButton = new ActionButton.Builder();
      deleteButton.setType(ActionButton.ActionType.DELETE);
      deleteButton.clickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Analytics.getReporter().logLevel(1817);
            // This calls the overridden sendPayment, so it opens the confirmation dialog instead
            // of sending OneTimeP2pPayment.
            FullPersonToPersonReviewPaymentActivity.this.sendPayment(payment);
          }
        };
      addActionButton(deleteButton.build());
    }
  }

  @Override
  public void addDetailNoTitle(Transfer transfer) {
    // The order matters: status must be the last row before showFee runs, because showFee removes
    // the last item.
    super.addDetailNoTitle(transfer);

    if (transfer.creationDate != null) {
      addTextValue(ResourceProvider.instance.getText(R.string.alias_fullp2p_paymentdatelabel_txt),
        DateFormats.formatMedium(transfer.creationDate));
    }

    showStatus(transfer);
    showFee(transfer);
  }

  @Override
  public void onContentReady(Bundle arguments) {
    FragmentManager fm = getSupportFragmentManager();
    DialogConfig config = new DialogConfig();
    // The confirmation dialog is cancelable. Button ordinal 0 confirms, and the transfer to cancel
    // is the payload that sendPayment set.
    config.cancelable = true;
    StringUtils.setDialogTexts(config, R.string.alias_fullp2p_usrmsgconfirmcancel_txt, R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);
    confirmDeleteDialog = ResultDialog.create(fm, "confirm_delete_dialog", config);
    confirmDeleteDialog.observeButtons(this).subscribe(new rx.functions.Action1() {
      @Override public void call(Object payload) {
        // the first button confirms the cancellation
        if (((ResultDialog.ButtonType) payload).ordinal() == 0) {
          FullPersonToPersonReviewPaymentActivity activity = FullPersonToPersonReviewPaymentActivity.this;
          Transfer transfer = (Transfer) activity.confirmDeleteDialog.getPayload();
          activity.getCallManager().loadRequest(false, new CancelP2PPayment(transfer), false);
        }
      }
    });
  }

  public void showFee(Transfer transfer) {
    // display fee if it exists
    if (transfer.fee != null) {
      // remove current footer
      removeLastItem();
      // and the fee row an earlier call added
      if (feeShown) {
        removeLastItem();
      }
      feeShown = true;

      // add fee to the list
      addTextValue(ResourceProvider.instance.getText(R.string.alias_fullp2p_paymentfeelabel_txt),
        MoneyFormats.formatAmount(transfer.fee));

      // Add back status, it is now below the fee
      showStatus(transfer);
    }
  }

  public void showStatus(Transfer transfer) {
    addStatus(transfer.status);
  }

  @Override public void onResume() {
    super.onResume();
    // refreshPending stops repeated resumes from sending a second details request until an action
    // 5 result clears the flag.
    if ((getPayment().detailsEnabled) && (!refreshPending)) {

      refreshPending = true;
      getCallManager().loadRequest(false, new P2pDetailsRequest(getPayment()), false);
    }
  }

  public boolean refreshPending;

  public boolean feeShown;

  @Override public void onResult(int action, int result, Bundle data) {
    super.onResult(action, result, data);

    switch (action) {
      case 5:
        refreshPending = false;
        switch (result) {
          case 200:

            Transfer payment = (Transfer) data.getSerializable("com.dortevik.intent.extra.PAYMENT");
            // Writing the payment back to the intent makes later getPayment calls return the
            // refreshed transfer, although only the fee and status rows are redrawn.
            setPayment(payment);
            showFee(payment);
            break;
          case 201:
            String errorMessage = data.getString(Intent.EXTRA_TEXT);
            showPersistentError(errorMessage);
            break;
          default:
        }
        break;
      case 3:
        switch (result) {
          // On success the result data is passed to the caller and the screen closes; on 201 the
          // error from EXTRA_TEXT is shown.
          case 200:
            Intent intent = new Intent();
            intent.putExtras(data);
            setResult(RESULT_OK, intent);
            finish();
            break;
          case 201:
            String errorMessage = data.getString(Intent.EXTRA_TEXT);
            showErrorMessage(errorMessage);
            break;
          default:
        }
        break;

    }
  }

  /**
   * Created in onContentReady; sendPayment relies on it already existing.
   */
  public ResultDialog confirmDeleteDialog;

  @Override
  public void sendPayment(Transfer transfer) {
    confirmDeleteDialog.setPayload(transfer);
    confirmDeleteDialog.showIfNotAdded(getSupportFragmentManager());
  }

}
