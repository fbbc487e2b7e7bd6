/*
 * Confirmation screen for a built payment. The confirm button sends an UpdatePaymentRequest when
 * EXTRA_IS_UPDATE is true and a RalrovelPaymentTask otherwise, both through the call manager.
 * onResult handles request codes 5 and 6. On 200 it parses EXTRA_TEXT as JSON and either finishes
 * with RESULT_OK and snackbar text, or, for a payment without login, stores the reply in
 * registrationDialog and shows the dialog. On 201 it sets result 600 and shows an error. The
 * registration dialog, built in onContentReady, either opens RegisterActivity under request 1 or
 * finishes with the stored reply.
 */
package com.dortevik.app.ralrovel.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.dortevik.app.register.RegisterActivity;
import com.dortevik.pioneer.R;

import app.sami.task.RequestFragment;
import app.sami.task.SamiCall;
import app.api.request.RalrovelPaymentTask;
import app.api.request.UpdatePaymentRequest;
import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.payments.model.payment.Payment;
import app.ralrovel.review.PaymentReviewBase;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.template.model.ActionButton;
import app.res.Analytics;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RalroVelSubmitPayment extends PaymentReviewBase {

  /**
   * Read with false as the default, so a caller that omits this extra gets a new-payment
   * submission.
   */
  public static final String EXTRA_IS_UPDATE = RalroVelSubmitPayment.class.getCanonicalName() + ".EXTRA_IS_UPDATE";

  /**
   * Created in onContentReady; onResult sets its payload to the reply Intent before showing it,
   * and the button handler reads that payload back.
   */
  public ResultDialog registrationDialog;

  @Override
  public void addExtraRows() {
    ActionButton.Builder confirmButton = new ActionButton.Builder();
    confirmButton.setType(ActionButton.ActionType.CONFIRM);

    confirmButton.clickListener = v -> {
      Payment payment = getPayment();

      Analytics.getReporter().logLevel(2126);

      RequestFragment fragment;
      SamiCall request;

      if (getIntent().getBooleanExtra(EXTRA_IS_UPDATE, false)) {
        fragment = getCallManager();
        request = new UpdatePaymentRequest(payment);
      } else {
        fragment = getCallManager();
        request = new RalrovelPaymentTask(payment);
      }

      // Both branches use the same call manager with the same flags; only the request type
      // differs.
      fragment.loadRequest(false, request, false);
    };
    addActionButton(confirmButton.build());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 1 is RegisterActivity: code 200 calls endSession without setting a result here, and
    // any other code finishes with RESULT_OK and the data it returned.
    if (requestCode == 1) {
      if (resultCode == 200) {
        endSession();
      } else {
        setResult(RESULT_OK, data);

        finish();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onContentReady(Bundle savedInstance) {
    FragmentManager manager = getSupportFragmentManager();
    DialogConfig config = new DialogConfig();
    config.setTitle(R.string.alias_ralrovel_createpayment_register_dialog_title_txt);
    config.setMessage(R.string.alias_ralrovel_createpayment_register_dialog_message_txt);
    config.cancelable = false;
    config.setPositiveText(R.string.alias_global_usermsgbuttonacknowledge_txt);
    config.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
    registrationDialog = ResultDialog.create(manager, "registration dialog", config);
    registrationDialog.observeButtons(this).subscribe(action -> {
      Intent result = (Intent) registrationDialog.getPayload();
      // Ordinal 0 starts registration, ordinal 1 finishes with the stored reply, and other
      // ordinals do nothing.
      switch (action.ordinal()) {
        case 0: {

          Analytics.getReporter().logLevel(2130);

          // Registration gets the common params plus the paymentid taken from the reply.
          Map<String, String> extraParams = AppGlobals.buildCommonParams();
          extraParams.put("paymentid", result.getStringExtra("paymentid"));

          ResourceProvider resources = ResourceProvider.instance;

          Intent registerIntent = RegisterActivity.createIntent(R.string.alias_registrationurl, extraParams, resources.getText(R
              .string.alias_ralrovel_registration_succeeded_message_txt), resources
              .getText(R.string.alias_ralrovel_registration_failed_message_txt));

          // If the register intent's data string is not a valid URL, registration is skipped and
          // the screen finishes with the reply, just as ordinal 1 does.
          if (!Analytics.isValidUrl(registerIntent.getDataString())) {
            setResult(RESULT_OK, result);
            finish();
          } else {
            // The reply's extras, the paymentid and the snackbar text, go along with the register
            // intent; its result returns under request 1.
            registerIntent.putExtras(result);
            startActivityForResult(registerIntent, 1);
          }
          break;
        }
        case 1: {
          setResult(RESULT_OK, result);
          finish();
          break;
        }
      }
    });
  }

  @Override
  public void onResult(int requestCode, int responseCode, Bundle data) {
    super.onResult(requestCode, responseCode, data);

    String result = data.getString(Intent.EXTRA_TEXT);

    // Only request codes 5 and 6 are handled here; on 200, EXTRA_TEXT is parsed as JSON.
    if (requestCode == 5 || requestCode == 6) {
      switch (responseCode) {
        case 200: {

          Intent replyIntent = new Intent();

          try {
            JSONObject object = new JSONObject(result);
            replyIntent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", Analytics.optStringOrNull(object, "text"));

            // Payment made without login: offer registration before finishing
            if (object.optBoolean("payment_without_login", false)) {
              // getString throws when paymentid is missing. A reply with payment_without_login
              // true but no paymentid therefore lands in the catch and finishes with RESULT_OK and
              // the snackbar text already set, without showing the dialog.
              replyIntent.putExtra("paymentid", object.getString("paymentid"));
              registrationDialog.setPayload(replyIntent);
              registrationDialog.showIfNotAdded(getSupportFragmentManager());
            } else {
              setResult(RESULT_OK, replyIntent);
              finish();
            }

          } catch (JSONException e) {
            // Text that does not parse as JSON, or a missing paymentid, still finishes with
            // RESULT_OK and whatever extras were set before the error.
            setResult(RESULT_OK, replyIntent);
            finish();
          }
          break;
        }
        case 201: {
          // Result 600 is set without finishing, so the user stays here with the error, and the
          // caller receives 600 once this screen closes.
          setResult(600);

          // A card-error flag in data replaces the server text with a fixed card error message.
          if (data.getBoolean("com.dortevik.intent.extra.RALROVEL_CARD_ERROR", false)) {
            showPersistentError(ResourceProvider.instance.getText(R.string.alias_ralrovel_dialog_carderror_txt));
          } else {
            showPersistentError(result);
          }
        }
        break;
      }


    }
  }

  @Override
  public String getToolbarTitle() {
    return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlemoxpay_confirmpayment_txt);
  }
}
