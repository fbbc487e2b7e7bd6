/*
 * Shows a Transfer read from the intent extra as a list of labelled rows, with a confirm button
 * that sends it as a OneTimeP2pPayment request through the call manager. onResult handles action
 * 2: on 200 it returns RESULT_OK with the response data and finishes, and on 201 it shows the
 * error text. FullPersonToPersonReviewPaymentActivity reuses addDetailNoTitle, getPayment and
 * setPayment, and overrides sendPayment.
 */
package com.dortevik.app.fullp2p.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.OneTimeP2pPayment;
import app.p2p.createpayment.adapter.PayeeListAdapter;
import app.res.Analytics;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import errors.EnumCaseError;
import e.g.f.l.transfers.Recipient;
import e.g.f.l.transfers.Transfer;

/**
 * Activity for confirming & submitting a payment/request for
 * Person to Person money transfers.
 *
 * Extra "com.dortevik.intent.extra.payment": the payment/request to submit.
 */
public class FullPersonToPersonSubmitPaymentActivity extends TemplateActivity {

  @Override
  public String getToolbarTitle() {
    return ResourceProvider.instance.getText(R.string.alias_fullp2p_screentitlesubmitpayment_txt);
  }

  @Override
  public void loadContent() {
    final Transfer payment = getPayment();
    addDetailNoTitle(payment);
    ActionButton.Builder confirm = new ActionButton.Builder();
    confirm.setType(ActionButton.ActionType.CONFIRM);
    confirm.clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Analytics.getReporter().logLevel(1817);
          FullPersonToPersonSubmitPaymentActivity.this.sendPayment(payment);
        }
      };
    addActionButton(confirm.build());
  }

  public void addDetailNoTitle(Transfer transfer) {
    addRawAmount(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentamountlabel_txt),
      transfer.amount);
    int transferToLabel, transferFromLabel;
    // Ordinal 0 uses the send from/to labels. Ordinal 1 uses the request labels, so the account
    // row reads as "to" and the recipient row as "from". Any other value throws EnumCaseError.
    switch (transfer.direction.ordinal()) {
      case 0:
        transferFromLabel = R.string.alias_fullp2p_createpaymentsubmitfromlabel_txt;
        transferToLabel = R.string.alias_fullp2p_createpaymentsubmittolabel_txt;
        break;
      case 1:
        transferFromLabel = R.string.alias_fullp2p_requestpaymentsubmittolabel_txt;
        transferToLabel = R.string.alias_fullp2p_requestpaymentsubmitfromlabel_txt;
        break;
      default:
        throw new EnumCaseError(transfer.direction);
    }
    // The account row is added only when an account is set, showing the name and nickname joined
    // by a space.
    if (transfer.account != null) {
      addTextValue(ResourceProvider.instance.getText(transferFromLabel),
        transfer.account.getName() + " " + transfer.account.getNickname());
    }

    Recipient recipient = transfer.recipient;

    // The recipient is dereferenced without a null check.
    addTextValue(ResourceProvider.instance.getText(transferToLabel), recipient.getName());

    int transferMethodTitle, transferMethodLabel;
    // Method ordinal 0 is email and 1 is phone, the same mapping as the create form's
    // getFieldForMethod.
    switch (transfer.method.ordinal()) {
      case 0:
        transferMethodTitle = R.string.alias_fullp2p_transfermethodemail_txt;
        transferMethodLabel = R.string.alias_fullp2p_createpaymentemaillabel_txt;
        break;
      case 1:
        transferMethodTitle = R.string.alias_fullp2p_transfermethodphone_txt;
        transferMethodLabel = R.string.alias_fullp2p_createpaymentphonelabel_txt;
        break;
      default:
        throw new EnumCaseError(transfer.method);
    }
    addTextValue(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymenttransfermethodlabel_txt),
      ResourceProvider.instance.getText(transferMethodTitle));
    // The contact is shown as entered for email recipients, or when formatPhone returns null;
    // otherwise the formatted phone number is shown.
    if (recipient.isEmailRecipient() || (PayeeListAdapter.formatPhone(recipient.getContact()) == null)) {
      addTextValue(ResourceProvider.instance.getText(transferMethodLabel),
        recipient.getContact());
    } else {
      addTextValue(ResourceProvider.instance.getText(transferMethodLabel),
        PayeeListAdapter.formatPhone(recipient.getContact()));
    }

    // The message row is added unconditionally, even when the message is null.
    addTextValue(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentmessagelabel_txt),
      transfer.message);

    // hasMemo and hasSecurityPhrase decide whether the secret phrase and security rows appear; the
    // security response is carried in note.
    if (transfer.hasMemo) {
      addTextValue(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentsecretphraselabel_txt),
          transfer.memo);
    }

    if (transfer.hasSecurityPhrase) {
      addTextValue(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentsecurityquestionlabel_txt),
        transfer.securityPhrase);
      addTextValue(ResourceProvider.instance.getText(R.string.alias_fullp2p_createpaymentsecurityresponselabel_txt),
        transfer.note);
    }
  }

  public void sendPayment(Transfer transfer) {
    // Subclasses override this, so the confirm button's action depends on the concrete activity.
    getCallManager().loadRequest(false, new OneTimeP2pPayment(transfer), false);
  }

  public final Transfer getPayment() {
    // The extra is read again on every call, so a later setPayment is picked up.
    return (Transfer) getIntent().getSerializableExtra("com.dortevik.intent.extra.payment");
  }

  @Override
  public void onResult(int action, int result, Bundle data) {
    super.onResult(action, result, data);
    // Only action 2 is handled here; results for other actions are left to super and to
    // subclasses.
    if (action == 2) {
      switch (result) {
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
    }
  }

  /**
   * Store the payment in the intent extras.
   */
  public final void setPayment(Transfer payment) {
    getIntent().putExtra("com.dortevik.intent.extra.payment", payment);
  }

}
