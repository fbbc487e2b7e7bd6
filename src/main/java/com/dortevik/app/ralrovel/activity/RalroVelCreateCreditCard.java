/*
 * Collects a card payer's details into the payment builder carried by the intent and sends the
 * built payment to RalroVelSubmitPayment. buildRows lays out the merchant header and five entry
 * rows, three of them with validators, and the done button submits only when the form passes them.
 * collectPaymentForm is where the rows are read, both for submission and from onDestroy, which
 * saves a reduced copy of the builder in the app-wide listener's tip.value.endDate. onRowsReady
 * reads that copy back to refill the rows when the builder is for CC or RECURRING_CC.
 */
package com.dortevik.app.ralrovel.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.payments.model.payment.Bill;
import app.payments.model.payment.PaymentMethod;
import app.payments.model.payment.Payment.CreditCardStep;
import app.payments.model.payment.Payment.PaymentBuilder;
import app.payments.model.payment.Transaction;
import app.res.Analytics;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.TextEntryWidget;
import io.card.payment.CardType;
import io.form.validation.BaseValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Form for the payer's card details, the card counterpart of RalroVelCreateAch. It reads the
 * merchant Bill from the merchant screen's extra and the payment builder from the extra under
 * RalroVelCreatePayment.EXTRA_INCOMPLETE_PAYMENT. The card goes into the builder as a Transaction:
 * name is the card number, date the expiration, reference the card type, memo the security code
 * and description the billing zip code.
 */
public class RalroVelCreateCreditCard extends CalroNexActivity {

    /**
     * Created in buildRows; collectPaymentForm, onRowsReady and the validators read them, so those
     * must not run before it.
     */
    public TextEntryWidget cardHolderField;
    public TextEntryWidget cardNumberField;
    public TextEntryWidget expirationField;
    public TextEntryWidget securityCodeField;
    public TextEntryWidget billingZipField;

    /**
     * @return the expiration typed as MM/YY, or null when it is not in that form
     */
    public static Date parseExpiration(String text) {
        // Null gives null, the same as text that does not parse, so callers only need one check.
        if (text == null) {
            return null;
        }
        // Strict parsing rejects a month such as 13 instead of rolling it into the next year. The
        // result is midnight on the first day of the typed month, with the two-digit year placed
        // in SimpleDateFormat's window around the present.
        SimpleDateFormat format = new SimpleDateFormat("MM/yy", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static CardType cardTypeOf(String number) {
        // Separators are stripped before card.io matches the prefix, so "4111 1111" and "41111111"
        // give the same type; null is passed on as an empty number.
        return CardType.fromCardNumber(number == null ? "" : Analytics.digitsOnly(number));
    }

    @Override
    public void buildRows() {

        // The layout must be set first: the row container, the header views, getScrollView and
        // getDoneButton all look up ids in it.
        setContentView(R.layout.ralrovel_v2_default_form);
        setRowContainer((ViewGroup) findViewById(R.id.entry_rows));

        Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_ralrovel_create_payment_header_txt), false);

        // The merchant's id, name and nickname fill the header's name, description and image, and
        // the favourite icon shows only when the merchant is enabled.
        final Bill payee = (Bill) getIntent().getSerializableExtra(RalroVelMerchantFragment.merchantExtraKey);

        ((ViewGroup) findViewById(R.id.header))
                .setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt));
        TextView payeeName = findViewById(R.id.merchant_name);
        payeeName.setText(payee.id);

        TextView payeeAcct = findViewById(R.id.merchant_description);
        payeeAcct.setText(payee.name);

        ImageView logo = findViewById(R.id.merchant_image);
        Analytics.loadProfileImage(logo, payee.nickname);

        ImageView favoriteIcon = findViewById(R.id.favorite_icon);
        new DrawableLoader().loadImageById(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img);
        favoriteIcon.setVisibility(!payee.enabled ? View.GONE : View.VISIBLE);

        cardHolderField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_card_holder_label_txt), "name", RowType.PAYEE);
        cardNumberField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_card_number_label_txt), "number", RowType.CREDIT_DEBIT);
        expirationField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_card_expiration_label_txt), "expiration", RowType.DATE);
        securityCodeField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_card_security_code_label_txt), "security_code", RowType.PASSWORD);
        billingZipField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_card_billing_zip_label_txt), "zip", RowType.ZIP);
        cardNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        expirationField.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        securityCodeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        billingZipField.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The number must have the length of the card type it starts with.
        cardNumberField.validators.add(new BaseValidator() {
            @Override
            public boolean isInvalid(Object value) {
                // Unknown prefixes and too few digits fail before the length check. For example,
                // "4111 1111 1111 111" has a Visa prefix but only 15 digits once spaces are
                // removed, so it fails against Visa's 16.
                String number = (String) value;
                CardType type = cardTypeOf(number);
                return number == null || type == CardType.UNKNOWN || type == CardType.INSUFFICIENT_DIGITS
                        || Analytics.digitsOnly(number).length() != type.numberLength();
            }

            @Override
            public void showError(View errorView) {
                ((TextInputLayout) errorView).setError(ResourceProvider.instance.getText(R.string.alias_ralrovel_dialog_carderror_txt));
            }
        });

        // The card must not have expired before this month.
        expirationField.validators.add(new BaseValidator() {
            @Override
            public boolean isInvalid(Object value) {
                // The yyyyMM strings have a fixed width, so string order matches date order: an
                // expiry month earlier than today's gives a smaller string and fails, while the
                // current month passes.
                Date expiration = parseExpiration((String) value);
                SimpleDateFormat month = new SimpleDateFormat("yyyyMM", Locale.US);
                return expiration == null || month.format(expiration).compareTo(month.format(new Date())) < 0;
            }

            @Override
            public void showError(View errorView) {
                ((TextInputLayout) errorView).setError(ResourceProvider.instance.getText(R.string.alias_ralrovel_dialog_carderror_txt));
            }
        });

        // The security code has the length the card type uses.
        securityCodeField.validators.add(new BaseValidator() {
            @Override
            public boolean isInvalid(Object value) {
                String code = (String) value;
                // The expected length follows whatever number is typed when the code is checked,
                // so changing the card number can make an accepted code fail the next time it is
                // validated.
                return code == null || code.length() != cardTypeOf(cardNumberField.getValue()).cvvLength();
            }

            @Override
            public void showError(View errorView) {
                ((TextInputLayout) errorView).setError(ResourceProvider.instance.getText(R.string.alias_ralrovel_dialog_carderror_txt));
            }
        });
    }

    public final PaymentBuilder collectPaymentForm() {
        try {
            // The extra must hold a builder that has reached the card step; any other type fails
            // one of these casts and becomes the AssertionError below.
            final CreditCardStep cardStep = (CreditCardStep) getIntent().getSerializableExtra(RalroVelCreatePayment.EXTRA_INCOMPLETE_PAYMENT);
            PaymentBuilder paymentBuilder = (PaymentBuilder) cardStep;
            paymentBuilder.fromAlias = cardHolderField.getValue();
            String number = cardNumberField.getValue();
            Transaction.Builder card = new Transaction.Builder();
            // grouped with dashes, as the review screens take it apart to mask all but the last four digits
            card.name = number == null ? null : Analytics.formatCardNumber(number, true, null).replace(' ', '-');
            // The plain digits are kept beside the dashed name.
            card.number = number == null ? null : Analytics.digitsOnly(number);
            card.reference = cardTypeOf(number).name;
            // Text that does not parse is stored as a null date.
            card.date = parseExpiration(expirationField.getValue());
            card.memo = securityCodeField.getValue();
            card.description = billingZipField.getValue();
            paymentBuilder.card = new Transaction(card);
            return paymentBuilder;
        } catch (ClassCastException e) {
            throw new AssertionError("To complete a card payment, you must complete the payment builder flow up to the payment type selection");
        }
    }

    @Override
    public void onRowsReady(boolean attemptAutoAdvancement) {
        // Prefilling happens only when the flag is set; on other calls the rows keep what they
        // already hold.
        if (attemptAutoAdvancement) {
            // Prefill from the builder that onDestroy saved, for card payments only. The security
            // code is not kept.
            PaymentBuilder paymentBuilder = App.instance.getListener().tip.value.endDate;
            if (paymentBuilder != null
                    && (paymentBuilder.type == PaymentMethod.CC || paymentBuilder.type == PaymentMethod.RECURRING_CC)) {
                if (paymentBuilder.getFromAlias() != null) {
                    cardHolderField.setText(paymentBuilder.getFromAlias());
                }
                Transaction card = paymentBuilder.card;
                if (card != null) {
                    if (card.name != null) {
                        // The number row gets the dashed name, as the saved copy holds no
                        // digits-only number.
                        cardNumberField.setText(card.name);
                    }
                    if (card.date != null) {
                        // This uses the same MM/yy pattern that parseExpiration reads, so the
                        // restored text passes the expiration check unless its month has already
                        // passed.
                        expirationField.setText(new SimpleDateFormat("MM/yy", Locale.US).format(card.date));
                    }
                    if (card.description != null) {
                        billingZipField.setText(card.description);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // This reads the rows and the intent extra, so it needs buildRows to have run and throws
        // the AssertionError when the extra has not reached the card step.
        PaymentBuilder paymentBuilder = collectPaymentForm();
        // Only name, date and description are copied, so the saved builder has no security code,
        // no digits-only number and no card type.
        Transaction.Builder card = new Transaction.Builder();
        card.name = paymentBuilder.card.name;
        card.date = paymentBuilder.card.date;
        card.description = paymentBuilder.card.description;
        paymentBuilder.card = new Transaction(card);
        // The builder is stored before super.onDestroy in a field shared across the app, where
        // onRowsReady of a later instance finds it.
        App.instance.getListener().tip.value.endDate = paymentBuilder;
        super.onDestroy();
    }

    @Override
    public ScrollView getScrollView() {
        // Found in the layout that buildRows sets.
        return ((ScrollView) findViewById(R.id.scroll_view));
    }

    @Override
    public MaterialButton getDoneButton() {
        return ((MaterialButton) findViewById(R.id.btn_next));
    }

    public void submitPayment() {
        Intent intent = new Intent(this, RalroVelSubmitPayment.class);
        // build() turns the filled builder into the payment; request code 1 is the one
        // onActivityResult matches.
        intent.putExtra("com.dortevik.intent.extra.EXTRA_PAYMENT", collectPaymentForm().build());
        startActivityForResult(intent, 1);
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        doneButton.setOnClickListener(v -> {
            // The payment is sent only when scrollToFirstInvalid reports the form valid, which is
            // how NorvoZoCreatePayee reads its result too.
            if (scrollToFirstInvalid()) {
                submitPayment();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // The result is passed to this activity's caller; RESULT_OK also closes this form.
            setResult(resultCode, data);
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else {
            // Other request codes go to the base activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
