/*
 * Shows an existing payment for review on top of PaymentReviewBase. addExtraRows adds edit and
 * delete buttons when the payment is editable, and a pay-again button when the payee has payment
 * methods and tip.value.scheduled is false. Edit and pay-again both open RalroVelCreatePayment
 * under request 2, and a RESULT_OK from it is passed up and closes this screen. Delete first shows
 * a confirmation dialog whose buttons are handled by a ReviewPaymentListener; cancelPayment sends
 * a CancelMoxPaymentRequest through the call manager. onResult handles request code 7 by finishing
 * with snackbar text or by showing an error.
 */
package com.dortevik.app.ralrovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.pioneer.R;

import app.api.request.CancelMoxPaymentRequest;
import app.alias.ResourceProvider;
import app.payments.model.payment.Payment;
import app.ralrovel.review.PaymentReviewBase;
import app.ralrovel.review.ReviewPaymentListener;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.template.model.ActionButton;

public final class RalroVelReviewPayment extends PaymentReviewBase {

  /**
   * Builds a cancel request for the payment shown and queues it on this screen's call manager,
   * with both flags false.
   */
  public static void cancelPayment(final RalroVelReviewPayment instance) {

    Payment payment = instance.getPayment();

    CancelMoxPaymentRequest request = new CancelMoxPaymentRequest(payment);

    instance.getCallManager().loadRequest(false, request, false);
  }

  /**
   * The dialog is cancelable and tagged cancel; its button presses go to a ReviewPaymentListener
   * bound to this screen, and it is shown through showIfNotAdded on the same fragment manager.
   */
  public static void showCancelDialog(RalroVelReviewPayment instance) {
    FragmentManager manager = instance.getSupportFragmentManager();

    DialogConfig config = new DialogConfig();
    config.cancelable = true;
    config.message = ResourceProvider.instance.getText(R.string.alias_moxpaycancelpaymentconfirmationdialog_txt);
    config.positiveText = ResourceProvider.instance.getText(R.string.alias_moxpaycancelpayment_positive_btn_txt);
    config.negativeText = ResourceProvider.instance.getText(R.string.alias_io_form_dialog_negative_button_txt);

    ResultDialog cancelDialog = ResultDialog.create(manager, "cancel", config);
    cancelDialog.observeButtons(instance).subscribe(new ReviewPaymentListener(instance));

    cancelDialog.showIfNotAdded(instance.getSupportFragmentManager());
  }

  @Override
  public void onActivityResult(int requestCode, int responseCode, Intent data) {
    super.onActivityResult(requestCode, responseCode, data);

    // super runs first for every result; only request 2 with RESULT_OK closes this screen, passing
    // the create screen's data up.
    if (requestCode == 2 && responseCode == RESULT_OK) {

      setResult(RESULT_OK, data);
      finish();
    }
  }

  @Override
  public void onResult(int requestCode, int responseCode, Bundle data) {
    super.onResult(requestCode, responseCode, data);

    // For request 7, code 200 copies all extras of data and finishes with RESULT_OK; code 201
    // shows the EXTRA_TEXT message as a persistent error and the screen stays open. Other codes do
    // nothing.
    if (requestCode == 7) {
      switch (responseCode) {
        case 200: {
          Intent results = new Intent();
          results.putExtras(data);
          // the payments list shows its snackbar text from SNACKBAR_TEXT
          results.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getString(Intent.EXTRA_TEXT));
          setResult(RESULT_OK, results);

          finish();
        }
        break;
        case 201: {
          showPersistentError(data.getString(Intent.EXTRA_TEXT));
        }
        break;
      }
    }
  }

  @Override
  public void addExtraRows() {

    Payment payment = getPayment();

    //Add edit and delete buttons to activity.
    if (payment.isEditable()) {
      // Edit opens RalroVelCreatePayment with the whole payment; delete goes through the
      // confirmation dialog first.
      ActionButton.Builder editButton = new ActionButton.Builder();
      editButton.setType(ActionButton.ActionType.EDIT);

      editButton.clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          launchEdit(RalroVelReviewPayment.this);
        }
      };
      addActionButton(editButton.build());

      ActionButton.Builder deleteButton = new ActionButton.Builder();
      deleteButton.setType(ActionButton.ActionType.DELETE);
      deleteButton.clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showCancelDialog(RalroVelReviewPayment.this);
        }
      };
      addActionButton(deleteButton.build());
    }

    // Pay-again needs a payee with at least one payment method and an unscheduled payment.
    if (!payment.payee.paymentMethods.isEmpty() && !App.getInstance().getListener().tip.value.scheduled) {
      ActionButton.Builder payButton = new ActionButton.Builder();
      payButton.setType(ActionButton.ActionType.PAY);
      payButton.setText(R.string.alias_ralrovel_payagain_btn_txt);

      payButton.clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          launchPayAgain(RalroVelReviewPayment.this);
        }
      };

      addActionButton(payButton.build());
    }
  }

  public final void editPayment() {
    Intent intent = new Intent(this, RalroVelCreatePayment.class);
    // Editing passes the whole payment under EXTRA_PAYMENT_TO_UPDATE. payAgain passes only the payee,
    // so it starts a new payment.
    intent.putExtra(RalroVelCreatePayment.EXTRA_PAYMENT_TO_UPDATE, getPayment());
    intent.putExtra(RalroVelMerchantFragment.merchantExtraKey, getPayment().payee);

    // Request 2 is shared with payAgain, so either create flow that finishes with RESULT_OK closes
    // this screen.
    startActivityForResult(intent, 2);
  }

  /**
   * Static wrappers called from the button listeners in addExtraRows.
   */
  public static void launchEdit(RalroVelReviewPayment instance) {
    instance.editPayment();
  }

  public static void launchPayAgain(RalroVelReviewPayment instance) {
    instance.payAgain();
  }

  @Override
  public String getToolbarTitle() {
    return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlemoxpay_reviewpayment_txt);
  }

  public final void payAgain() {
    Intent intent = new Intent(this, RalroVelCreatePayment.class);
    intent.putExtra(RalroVelMerchantFragment.merchantExtraKey, getPayment().payee);

    startActivityForResult(intent, 2);
  }
}
