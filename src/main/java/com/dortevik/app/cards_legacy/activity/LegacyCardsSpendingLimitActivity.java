/*
 * Lets the user view and change a card's spending limit through a seek bar that moves in steps of
 * 25 and a currency text field, then sends the new limit as a SetDebitCardCategoryLimitRequest or,
 * after a confirmation dialog, sends a ToggleCardCategoryFilterRequest for the amount filter. The
 * card arrives as a serialized Mailbox extra whose iconUrl holds the saved limit and whose
 * description holds the maximum. The amount field is the shared in-progress value that the text
 * watcher, the seek bar stream, validation, the back-press check and state saving all read or
 * write. Successful results update the card, return it to the caller with a result code and close
 * the screen. When the locked extra is set, both inputs are disabled and a lock notice replaces
 * the disable control.
 */
package com.dortevik.app.cards_legacy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.CurrencyEditText;


import com.jakewharton.rxbinding.widget.RxSeekBar;
import com.jakewharton.rxbinding.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStopChangeEvent;
import app.alias.ResourceProvider;
import app.api.request.SetDebitCardCategoryLimitRequest;
import app.api.request.ToggleCardCategoryFilterRequest;
import app.dialog.AlertDialogFragment;
import app.payments.model.mailbox.Mailbox;
import app.payments.parser.PaymentJsonParser;
import app.res.Analytics;
import app.res.AccessibilityHelper;
import text.format.MoneyFormats;
import app.ui.base.BaseActivity;
import app.ui.image.DrawableLoader;


import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

@Deprecated
public class LegacyCardsSpendingLimitActivity extends BaseActivity implements AlertDialogFragment.DialogButtonListener {

    /**
     * The limit being edited. It starts from the card's iconUrl, is replaced by each accepted text
     * or seek bar change, and is compared with iconUrl on back press to detect unsaved edits.
     */
    public BigDecimal amount;

    public TextView limitValueView;

    public CurrencyEditText amountInput;

    public Mailbox bankCard;

    public MaterialButton saveButton;

    /**
     * Read from the intent once. When true, bindAmountControls disables both inputs and neither
     * the save button nor the disable group gets a click listener, so the screen is read-only.
     */
    public boolean vantivControlsLocked;

    public final NumberFormat currencyFormat = MoneyFormats.newAmountFormat();

    public final DrawableLoader imageLoader = new DrawableLoader();

    /**
     * Sends the current amount without checking it; both callers run validateAmount first.
     */
    public final void submitAmountUpdate() {
        getCallManager().loadRequest(false, new SetDebitCardCategoryLimitRequest(bankCard.id, "filterTransactionAmount", amount), false);
    }

    /**
     * Parses the card's description as the maximum on every call. A null amount passes. Example:
     * with description "500", an amount of 500 passes, while 525 puts the error text on the input
     * and returns false, so no request is sent.
     */
    public final boolean validateAmount() {
        BigDecimal bankCardAmount = new BigDecimal(bankCard.description);
        if (amount != null && amount.compareTo(bankCardAmount) > 0) {
            amountInput.setError(ResourceProvider.instance.getText(R.string.alias_cards_spending_limit_amount_error_txt));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only request codes 3 and 4 with result codes 200 or 201 are handled; anything else only
     * reaches the base class call. On success, the text from EXTRA_TEXT and the edited card are
     * returned with result code 1 for a saved amount or 2 for a toggled filter.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        super.onResult(requestCode, resultCode, data);

        Intent intent;
        switch (requestCode) {
            case 4: {
                switch (resultCode) {
                    case 200: {
                        // Stores the just-saved amount as the card's saved limit before the card
                        // goes into the result; onContentReady reads this value and onBackPressed
                        // compares against it.
                        bankCard.iconUrl = amount.toString();

                        intent = new Intent();
                        intent.putExtra(Intent.EXTRA_TEXT, data.getString(Intent.EXTRA_TEXT));
                        intent.putExtra("com.dortevik.extra.BANK_CARD", bankCard);
                        setResult(1, intent);
                        finish();

                        break;
                    }
                    case 201: {
                        // On failure the screen stays open with the edited amount kept, so the
                        // user can try again.
                        showErrorMessage(data.getString(Intent.EXTRA_TEXT));

                        break;
                    }
                }

                break;
            }
            case 3: {
                switch (resultCode) {
                    case 200:
                        // Toggles the same "filterTransactionAmount" key that the disable request
                        // in onPositiveClicked uses, so the returned card carries the changed
                        // filter state.
                        bankCard.toggleTag("filterTransactionAmount");

                        intent = new Intent();
                        intent.putExtra(Intent.EXTRA_TEXT, data.getString(Intent.EXTRA_TEXT));
                        intent.putExtra("com.dortevik.extra.BANK_CARD", bankCard);
                        setResult(2, intent);
                        finish();

                        break;
                    case 201:
                        showErrorMessage(data.getString(Intent.EXTRA_TEXT));

                        break;
                }
                break;
            }
        }
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        setContentView(R.layout.cards_legacy_spending_limit);

        // The card extra is required. amount is parsed from its iconUrl, so a missing card or a
        // non-numeric iconUrl makes this method throw.
        bankCard = (Mailbox) getIntent().getSerializableExtra("com.dortevik.extra.BANK_CARD");
        amount = new BigDecimal(bankCard.iconUrl);
        vantivControlsLocked = getIntent().getBooleanExtra("com.dortevik.intent.extra.VANTIV_CONTROLS_LOCKED", false);

        Analytics.loadActivityBackground(this, R.string.alias_cards_background_img);
        Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_cards_labelcardnumber_txt) + " " + bankCard.email, false);

        final ViewGroup transactionLockGroup = findViewById(R.id.disableControlsButtonGroup);

        final TextView amountInstructions = findViewById(R.id.amountLimitInstructions);
        amountInstructions.setTextColor(ResourceProvider.instance.getColor(R.string.alias_cards_text_color_txt).intValue());

        limitValueView = findViewById(R.id.amountLimitValue);
        limitValueView.setTextColor(ResourceProvider.instance.getColor(R.string.alias_cards_text_color_txt).intValue());

        final SeekBar seekBar = findViewById(R.id.amountSeekbar);

        final TextView incrementLabel = findViewById(R.id.amountIncrementLabel);
        incrementLabel.setTextColor(ResourceProvider.instance.getColor(R.string.alias_cards_text_color_txt).intValue());

        amountInput = findViewById(R.id.amountUserInput);
        amountInput.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_cards_spending_limit_amount_background_color_txt));
        amountInput.setTextColor(ResourceProvider.instance.getColor(R.string.alias_cards_spending_limit_amount_text_color_txt).intValue());
        amountInput.setAllowFractions(false);

        if (null != amount) {
            limitValueView.setText(currencyFormat.format(amount));

            // The seek bar counts in units of 25. With description "1000" the maximum is 40, and
            // an amount of 130 gives progress 5 because integer division drops the remainder.
            // Integer.parseInt needs description to be a whole-number string.
            seekBar.setMax(Integer.parseInt(bankCard.description) / 25);
            seekBar.setProgress(amount.intValue() / 25);
            seekBar.setKeyProgressIncrement(1);
            seekBar.setContentDescription(ResourceProvider.instance.getText(R.string.alias_cards_spending_limit_seekbar_accessibility_txt));

            // This is set before bindAmountControls adds the text watcher, so filling in the
            // starting value does not reveal the save button.
            amountInput.setText(currencyFormat.format(amount));
        }

        // The listeners added here read saveButton only when they fire, so assigning the button
        // later in this method is enough.
        bindAmountControls(amountInput, seekBar);

        final TextView transactionLimitMessage = findViewById(R.id.transactionLimitMessage);
        transactionLimitMessage.setTextColor(ResourceProvider.instance.getColor(R.string.alias_cards_text_color_txt).intValue());

        final TextView disclosureOne = findViewById(R.id.disclosure1);
        disclosureOne.setTextColor(ResourceProvider.instance.getColor(R.string.alias_cards_text_color_txt).intValue());

        final TextView disclosureTwo = findViewById(R.id.disclosure2);
        disclosureTwo.setTextColor(ResourceProvider.instance.getColor(R.string.alias_cards_text_color_txt).intValue());

        amountInstructions.setText(ResourceProvider.instance.getText(R.string.alias_cards_spending_limit_instructions_txt));
        incrementLabel.setText(ResourceProvider.instance.getText(R.string.alias_cards_spending_limit_currency_symbol_txt)
                + "25 "
                + ResourceProvider.instance.getText(R.string.alias_cards_spending_limit_increment_amount_label_txt));
        transactionLimitMessage.setText(ResourceProvider.instance.getText(R.string.alias_cards_spending_limit_transaction_limit_info_txt)
                .replace("$Limit$", currencyFormat.format(new BigDecimal(bankCard.description))));
        disclosureOne.setText(ResourceProvider.instance.getText(R.string.alias_cards_spending_limit_disclosure_one_txt));
        disclosureTwo.setText(ResourceProvider.instance.getText(R.string.alias_cards_spending_limit_disclosure_two_txt));

        saveButton = findViewById(R.id.save_button);
        // The button stays hidden until the first edit, when showSaveButton reveals it.
        saveButton.setVisibility(View.GONE);

        // In the locked case the lock indicator takes the place of the disable group.
        if (vantivControlsLocked) {
            final ViewGroup indicatorGroup = findViewById(R.id.category_locked_indicator);
            indicatorGroup.setVisibility(View.VISIBLE);

            final ImageView lockIcon = indicatorGroup.findViewById(R.id.card_locked_icon);
            imageLoader.loadImageById(lockIcon, R.string.alias_cards_lock_icon_img);

            final TextView indicatorLabel = indicatorGroup.findViewById(R.id.locked_indicator_label);
            indicatorLabel.setText(ResourceProvider.instance.getText(R.string.alias_cards_category_locked_brief_message_txt));
            final TextView lockedIndicatorMessage = indicatorGroup.findViewById(R.id.locked_indicator_message);
            lockedIndicatorMessage.setText(ResourceProvider.instance.getText(R.string.alias_cards_category_locked_extended_message_txt));

            transactionLockGroup.setVisibility(View.GONE);
        } else {
            final ImageView disableControlsIcon = findViewById(R.id.disableControlsImageView);
            imageLoader.loadImageById(disableControlsIcon, R.string.alias_cards_disable_controls_button_img);

            final TextView disableControlsTextView = findViewById(R.id.disableControlsTextView);
            disableControlsTextView.setTextColor(ResourceProvider.instance.getColor(R.string.alias_cards_text_color_txt).intValue());
            disableControlsTextView.setText(ResourceProvider.instance.getText(R.string.alias_cards_spending_limit_disablecontrols_label_txt));

            transactionLockGroup.setBackgroundResource(R.drawable.button);
            // Opens a confirmation dialog with only a positive button. Its tag routes the
            // confirmation to onPositiveClicked, which sends the toggle request.
            transactionLockGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
                    alertDialogFragment.removeNegativeButton();
                    alertDialogFragment.setPositiveText(ResourceProvider.instance.getText(R.string.alias_cards_user_msg_button_disable_controls_txt));
                    alertDialogFragment.setTitle(ResourceProvider.instance.getText(R.string.alias_cards_user_msg_title_disable_controls_txt));
                    alertDialogFragment.setMessage(ResourceProvider.instance.getText(R.string.alias_cards_user_msg_disable_controls_txt));
                    alertDialogFragment.show(getSupportFragmentManager(), "com.dortevik.DIALOG_FRAGMENT_DISABLE_PROMPT");
                }
            });

            Analytics.stylePositiveButton(saveButton, ResourceProvider.instance.getText(R.string.alias_cards_button_save_threshold_txt));

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Event 1900 is logged on every tap, even when validation then blocks the
                    // request.
                    Analytics.getReporter().logLevel(1900);
                    if (validateAmount()) {
                        submitAmountUpdate();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // An edit is unsaved when amount differs in value from the saved iconUrl. compareTo
        // ignores scale, so 100 and 100.00 count as equal. Unsaved edits open a save-or-discard
        // dialog instead of leaving the screen.
        boolean hasUnsavedAmount = amount.compareTo(new BigDecimal(bankCard.iconUrl)) != 0;
        if (hasUnsavedAmount) {
            final AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();

            final String negativeButtonText = ResourceProvider.instance.getText(R.string.alias_cards_user_msg_negative_button_save_txt);
            alertDialogFragment.getArguments().putString("com.dortevik.extra.NEGATIVE_BUTTON_TEXT", negativeButtonText);

            final String neutralButtonText = ResourceProvider.instance.getText(R.string.alias_cards_user_msg_neutral_button_save_txt);
            alertDialogFragment.getArguments().putString("com.dortevik.extra.NEUTRAL_BUTTON_TEXT", neutralButtonText);

            alertDialogFragment.setPositiveText(ResourceProvider.instance.getText(R.string.alias_cards_user_msg_positive_button_save_txt));
            alertDialogFragment.setTitle(ResourceProvider.instance.getText(R.string.alias_cards_user_msg_title_save_txt));
            alertDialogFragment.setMessage(ResourceProvider.instance.getText(R.string.alias_cards_user_msg_save_txt));
            alertDialogFragment.show(getSupportFragmentManager(), "com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Acts only while the button is GONE, so the many calls made from keystrokes and seek events
     * animate it in just once.
     */
    public final void showSaveButton(MaterialButton button) {
        if (button.getVisibility() == View.GONE) {
            final AccessibilityHelper accessibilityHelper = new AccessibilityHelper(LegacyCardsSpendingLimitActivity.this);

            button.setVisibility(View.VISIBLE);
            button.setPivotY(130);
            accessibilityHelper.animateIn(button);
        }
    }

    /**
     * Links the text field and the seek bar in both directions through the shared amount field.
     * Each side updates the other only when the new value differs from amount, which stops them
     * from triggering each other without end.
     */
    public void bindAmountControls(final CurrencyEditText input, final SeekBar seekBar) {

        if (vantivControlsLocked) {
            input.setEnabled(false);
            input.setFocusable(false);

            seekBar.setEnabled(false);
            seekBar.setFocusable(false);
        } else {
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // no-op
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any text change, including one made by the seek bar handler, reveals the
                    // save button.
                    showSaveButton(saveButton);

                    input.setError(null);
                    BigDecimal newAmount = input.getAmount();
                    // Negative values are dropped, and the label and seek bar keep the previous
                    // amount.
                    if (newAmount.compareTo(BigDecimal.ZERO) < 0) { newAmount = null; }
                    // Moving the seek bar here fires a progress event with fromUser false, which
                    // the seek bar handler does not use to change amount. Example: typing 130 sets
                    // amount to 130 and progress to 5.
                    if (newAmount != null && newAmount.compareTo(amount) != 0) {
                        amount = newAmount;

                        limitValueView.setText(currencyFormat.format(amount));
                        seekBar.setProgress(amount.intValue() / 25);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // no-op
                }
            });

            // Each change event maps to whether it was a user-made progress change. Only those
            // events pass the filter, and the debounce below turns a burst of them into a single
            // announcement.
            RxSeekBar.changeEvents(seekBar).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).map(new rx.functions.Func1() {
                // Set and cleared by the start and stop events. While it is set, thumb jumps are not
                // limited to one step.
                public boolean userTracking = false;

                @Override
                public Object call(Object event) {
                    SeekBarChangeEvent evt = (SeekBarChangeEvent) event;
                    boolean isUserDrag = false;
                    if (evt instanceof SeekBarStartChangeEvent) {
                        userTracking = true;
                    } else if (evt instanceof SeekBarStopChangeEvent) {
                        userTracking = false;
                    } else if (evt instanceof SeekBarProgressChangeEvent) {
                        final SeekBarProgressChangeEvent seekEvent = (SeekBarProgressChangeEvent) evt;
                        isUserDrag = seekEvent.fromUser();
                        final int progress = seekEvent.progress();
                        final boolean fromUser = seekEvent.fromUser();
                        int rxProgress = progress;
                        // Progress converts back to money in steps of 25, so progress 6 is 150.
                        int newAmount = rxProgress * 25;
                        int oldAmount = amount.intValue();
                        showSaveButton(saveButton);

                        // Outside of a drag, a jump of the thumb moves the amount by a single step only
                        int diffAmount = newAmount - oldAmount;
                        // Example: with amount 100, a tap at progress 10 gives newAmount 250 and a
                        // diff of 150, so newAmount becomes 125 and the thumb is set to progress
                        // 5. Arrow keys move one unit (the key increment is 1), which makes a diff
                        // of exactly 25, so they pass unchanged.
                        if (!userTracking && Math.abs(diffAmount) > 25 && fromUser) {
                            if (diffAmount > 0) {
                                newAmount = oldAmount + 25;
                            } else {
                                newAmount = oldAmount - 25;
                            }
                            // Move the thumb by the same single step
                            int oldProgress = oldAmount / 25;
                            if (diffAmount > 0) {
                                rxProgress = oldProgress + 1;
                            } else {
                                rxProgress = oldProgress - 1;
                            }
                            // This setProgress fires its own progress event with fromUser false,
                            // and that event does not change amount.
                            seekBar.setProgress(rxProgress);
                        }

                        BigDecimal newAmountBD = new BigDecimal(newAmount);
                        if (newAmountBD.compareTo(BigDecimal.ZERO) < 0) { newAmountBD = null; }
                        // A value is accepted only for a user-made change that is non-negative,
                        // differs from amount and is not above description read as an integer.
                        // Setting the text fires the text watcher, which does nothing more when
                        // the value it parses equals amount.
                        if (newAmountBD != null && newAmountBD.compareTo(amount) != 0
                                && newAmount <= Integer.parseInt(bankCard.description) && fromUser) {

                            amount = newAmountBD;
                            limitValueView.setText(currencyFormat.format(amount));
                            input.setText(currencyFormat.format(amount));
                        }
                    }
                    // True only for a progress event whose fromUser() is true; every other event maps to false.
                    return isUserDrag && evt instanceof SeekBarProgressChangeEvent;
                }
            }).filter(new rx.functions.Func1() {
                @Override
                public Object call(Object isUserDrag) {
                    return (Boolean) isUserDrag;
                }
            }).debounce(800L, TimeUnit.MILLISECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                // Runs only after 800 ms without another user progress change, so one drag
                // produces a single call that passes the final formatted amount to announceDelayed
                // on the seek bar with a 100 ms delay.
                @Override
                public void call(Object isUserDrag) {
                    PaymentJsonParser.announceDelayed(seekBar, currencyFormat.format(amount), 100L);
                }
            });
        }
    }

    /**
     * Routes by dialog tag. The disable prompt logs event 1898 and sends the toggle request with
     * false for the amount filter. The save-or-discard prompt sends the amount only if it passes
     * validation; otherwise the error shows and the screen stays open.
     */
    @Override
    public void onPositiveClicked(AlertDialogFragment dialog) {
        if (dialog.getTag().equals("com.dortevik.DIALOG_FRAGMENT_DISABLE_PROMPT")) {
            Analytics.getReporter().logLevel(1898);
            getCallManager().loadRequest(false, new ToggleCardCategoryFilterRequest(bankCard.id, "filterTransactionAmount", false), false);
        } else if (dialog.getTag().equals("com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT")) {
            if (validateAmount()) {
                submitAmountUpdate();
            }
        }
    }

    /**
     * Discarding finishes the screen without sending any request, so the edited amount is lost.
     */
    @Override
    public void onNegativeClicked(AlertDialogFragment dialog) {
        if (dialog.getTag().equals("com.dortevik.DIALOG_FRAGMENT_SAVE_OR_DISCARD_PROMPT")) {
            finish();
        }
    }

    /**
     * Does nothing, so the activity stays open with its edits kept.
     */
    @Override
    public void onNeutralClicked(AlertDialogFragment dialog) {
        // No-op
    }

    /**
     * Relies on onContentReady having already assigned saveButton. The saved int is one of the
     * View visibility constants, so it can be passed straight to setVisibility.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        amount = (BigDecimal) savedInstanceState.getSerializable("com.dortevik.extra.TEMPORARY_AMOUNT");
        saveButton.setVisibility(savedInstanceState.getInt("com.dortevik.extra.FOOTER_BUTTON_VISIBILITY"));
    }

    /**
     * Saves the unsaved amount and whether the save button was showing, so an edit in progress
     * survives recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("com.dortevik.extra.TEMPORARY_AMOUNT", amount);
        outState.putInt("com.dortevik.extra.FOOTER_BUTTON_VISIBILITY", saveButton.getVisibility());
    }
}
