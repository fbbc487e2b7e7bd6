package com.dortevik.app.fenberia.batch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.ui.base.BaseActivity;
import app.api.request.PaymentCreate;
import app.api.request.UpdatePayment;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.users.ScheduledPayment;
import text.format.DateFormats;
import text.format.MoneyFormats;
import ui.form.widget.ReadOnlyWidget;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * Displays a confirmation of the {@link ScheduledPayment payment batch} that is about to be submitted.
 *
 */
public class FenbeRiaSubmitBatchPayment extends BaseActivity {

  public boolean resubmit = false;
  public ScheduledPayment payment;

  // date format
  public final DateFormat dateFormat = DateFormats.newMediumFormat();
  // currency format
  public final NumberFormat amountFormat = MoneyFormats.newAmountFormat();

  @Override
  public void onResult(int callCode, int resultCode, Bundle data) {
    super.onResult(callCode, resultCode, data);
    switch (callCode) {
      // payment submission calls
      case 14:
      case 15: {
        switch (resultCode) {
          case 200: {
            // flag the state as changed
            App.instance.getListener().fenbeRia.stale = true;
            final Intent result = new Intent();
            result.putExtra("com.dortevik.extra.RESULT_TEXT", data.getString(Intent.EXTRA_TEXT));
            this.setResult(RESULT_OK, result);
            finish();
            break;
          }

          case 201: {
            showPersistentError(data.getString(Intent.EXTRA_TEXT));
            break;
          }
        }

      }
    }
  }


  @Override
  public void onContentReady(Bundle savedInstanceState) {

    setContentView(R.layout.retail_plus_submit_batch_payment);
    Analytics.loadDefaultBackground(findViewById(android.R.id.content));

    // setup the title bar
    Analytics.setupActionBar(
        this,
        ResourceProvider.instance.getText(R.string.alias_retail_plus_screen_title_submit_txt),
        false);

    // whether this is a resubmission of an existing payment
    this.resubmit = getIntent().getBooleanExtra("com.dortevik.extra.IS_RESUBMIT", false);

    // payment batch to submit
    this.payment = (ScheduledPayment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");

    // name of batch
    Analytics.addReadOnlyWidget(
        (ViewGroup) findViewById(R.id.batch_group_name),
        ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_batch_group_display_txt),
        "batch_name").setText(this.payment.batch.name);

    // offset account
    Analytics.addReadOnlyWidget(
        (ViewGroup) findViewById(R.id.offset_account_choice),
        ResourceProvider.instance.getText(R.string.alias_scheduletransfer_fromaccountaccessory_txt),
        "offset_acct").setText(this.payment.id);

    // setup the payment method display
    Analytics.addReadOnlyWidget(
        (ViewGroup) findViewById(R.id.batch_payment_method),
        ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_method_display_txt),
        "payment_method").setText(App.instance.getListener().fenbeRia.value.getDefaultPaymentOption().name);

    // setup the date display
    Analytics.addReadOnlyWidget(
            (ViewGroup) findViewById(R.id.batch_payment_delivery_date),
            ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_date_display_txt),
            "delivery_date").setText(this.dateFormat.format(this.payment.effectiveDate));

    // find the views
    ViewGroup frequencyVg = findViewById(R.id.frequency);
    ViewGroup recurrenceVg = findViewById(R.id.recurrence);
    ViewGroup extraRecurrenceVg = findViewById(R.id.extra_recurrence);

    // if they attached a recurrence
    if (this.payment.recurrence != null) {

      // simply show its frequency
      final ReadOnlyWidget frequency = Analytics.addReadOnlyWidget(frequencyVg,
              ResourceProvider.instance.getText(R.string.alias_scheduletransfer_frequency_label_txt), "frequency");
      frequency.setText(payment.recurrence.frequency.getName());

      // if it IS not a one time transfer
      if (this.payment.recurrence.frequency.oneTime == false) {

        // show their specified terminate condition
        Analytics.addReadOnlyWidget(
            recurrenceVg,
            ResourceProvider.instance.getText(R.string.alias_scheduletransfer_recurrence_label_txt),
            "recurrence").setText(
            this.payment.recurrence.terminateCondition.condition.label);

        // assess what their terminate condition was and display it
        switch (this.payment.recurrence.terminateCondition.condition) {
          // END DATE termination
          case END_DATE: {

            Analytics.addReadOnlyWidget(
                extraRecurrenceVg,
                ResourceProvider.instance.getText(R.string.alias_scheduletransfer_end_date_txt),
                "extra_recurrence").setText(
                DateFormats.formatMedium((Date) this.payment.recurrence.terminateCondition.value));
            break;
          }

          // Number of TIMES to terminate transfer
          case NUMBER: {

            Analytics.addReadOnlyWidget(
                extraRecurrenceVg,
                ResourceProvider.instance.getText(R.string.alias_scheduletransfer_recurrence_repeat_value_label_txt),
                "extra_recurrence").setText(
                String.valueOf(this.payment.recurrence.terminateCondition.value));
            break;
          }

          // any other condition has no extra value
          default:
            extraRecurrenceVg.setVisibility(View.GONE);
            break;
        }

      }

      // otherwise set the view to gone
      else {

        recurrenceVg.setVisibility(View.GONE);
        extraRecurrenceVg.setVisibility(View.GONE);
      }
    }

    // no recurrence, hide all three views
    else {
      frequencyVg.setVisibility(View.GONE);
      recurrenceVg.setVisibility(View.GONE);
      extraRecurrenceVg.setVisibility(View.GONE);
    }

    // if originating id set display
    ViewGroup originatingIdVg = findViewById(R.id.grp_originating_id);
    if (this.payment.originatingId != null) {

      Analytics.addReadOnlyWidget(
              originatingIdVg,
              ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_originating_id_display_txt),
              "origin_id").setText(this.payment.originatingId.getId().value);
    }
    // if not set visibility to gone
    else {

      originatingIdVg.setVisibility(View.GONE);
    }

    // and set the view up to display the amount
    Analytics.addReadOnlyWidget(
            (ViewGroup) findViewById(R.id.grp_amount),
            ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_amount_display_txt),
            "amount").setText(
            String.format(
                    "%s: %s\n%s: %s",

                    ResourceProvider.instance.getText(
                            R.string.alias_retail_plus_confirm_batch_total_credit_amount_label_txt),
                    amountFormat.format(this.payment.batch.creditAmount),

                    ResourceProvider.instance.getText(
                            R.string.alias_retail_plus_confirm_batch_total_debit_amount_label_txt),
                    amountFormat.format(this.payment.batch.debitAmount)));

    // grab the memo widget and display
    Analytics.addReadOnlyWidget(
            (ViewGroup) findViewById(R.id.batch_memo),
            ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_note_display_txt),
            "memo").setText(this.payment.memo);

    // grab the action button
    final MaterialButton submit = (MaterialButton) findViewById(R.id.action_submit_button);

    final FenbeRiaSubmitBatchPayment parent = this;
    Analytics.stylePositiveButton(submit, ResourceProvider.instance.getText(R.string.alias_global_submitbutton_txt));
    submit.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View view) {

            Analytics.getReporter().logLevel(1912);

            if (parent.resubmit) {

              // attempt to do an update payment call
              getCallManager().loadRequest(
                  false,
                  new UpdatePayment(parent.payment),
                  false);

            } else {

              // do a payment create
              getCallManager().loadRequest(
                  false,
                  new PaymentCreate(parent.payment),
                  false);
            }
          }
        }); // end of click listener
  }

}
