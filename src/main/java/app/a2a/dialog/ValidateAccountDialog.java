package app.a2a.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;


import app.alias.ResourceProvider;
import app.res.Analytics;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.CurrencyEditText;

import androidx.appcompat.app.AlertDialog;

import text.format.MoneyFormats;

import java.io.Serializable;

/**
 * Collects two amounts for one account and hands them, with the account id, to the listener from
 * its arguments; only the confirm button reaches the listener.
 */
public class ValidateAccountDialog extends androidx.fragment.app.DialogFragment {

    /**
     * The view to the input EditTExts
     */
    public TextInputLayout amountInput1, amountInput2;
    /**
     * The view for the message
     */
    public TextView messageView;
    /**
     * The identifier for the account to be validated
     */
    public String accountId;
    /**
     * Listener to return data to the calling activity
     */
    public ValidateListener listener;

    /**
     * Extends Serializable so the listener can travel in the arguments bundle and be read back
     * with getSerializable.
     */
    public interface ValidateListener extends Serializable {
        void onConfirm(ValidateAccountDialog validateAccountDialog, String accountId, String amount1, String amount2);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cancelling closes the dialog without calling the listener.
        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        /**
         *  pass null as the parent view because its going in the dialog layout
         */
        View layout = inflater.inflate(com.dortevik.pioneer.R.layout.account_to_account_dialog_activate_account, null);

        /**
         * Retrieve the account identifier that was set by the parent activity
         * hand over through the bundle
         */
        accountId = (String) this.getArguments().getString("com.dortevik.extra.ACCOUNT_ID");
        // The caller must put both the account id and the listener into the arguments under these
        // keys.
        listener = (ValidateListener) this.getArguments().getSerializable("com.dortevik.extra.LISTENER");

        messageView = (TextView) layout.findViewById(R.id.txt_message);
        messageView.setTextColor(ResourceProvider.instance.getColor(R.string.alias_a2a_dialog_label_text_color_txt));
        messageView.setText(ResourceProvider.instance.getText(R.string.alias_a2a_user_msg_validate_account_txt));

        // Both inputs must wrap a CurrencyEditText; the confirm handler casts their EditTexts to
        // it.
        amountInput1 = (TextInputLayout) layout.findViewById(R.id.amount_1);
        amountInput1.getEditText().setTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));
        amountInput1.getEditText().setHintTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));
        amountInput1.setHint(ResourceProvider.instance.getText(R.string.alias_a2a_label_amount_1_txt));

        amountInput2 = (TextInputLayout) layout.findViewById(R.id.amount_2);
        amountInput2.getEditText().setTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));
        amountInput2.getEditText().setHintTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));
        amountInput2.setHint(ResourceProvider.instance.getText(R.string.alias_a2a_label_amount_2_txt));

        /**
         * Setup the default for the dialog display
         */
        builder.setView(layout);

        // The listener receives both amounts already formatted by MoneyFormats.formatCurrency, not
        // the raw values entered.
        builder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_a2a_user_msg_button_acknowledge_activate_account),
                (dialog, which) -> {
                    // Close the keyboard to make sure its no longer displayed.
                    hideKeyboard();

                    // Create the Analytics event for Validating the external account
                    Analytics.getReporter().logLevel(2012);

                    /**
                     * Get amount one value from the ui
                     *
                     */
                    String amount1 = (MoneyFormats.formatCurrency(
                            ((CurrencyEditText) amountInput1.getEditText()).getAmount()));

                    /**
                     * Get amount two value from the ui
                     *
                     */
                    String amount2 = (MoneyFormats.formatCurrency(
                            ((CurrencyEditText) amountInput2.getEditText()).getAmount()));
                    /**
                     * Set the new data to be returned to calling activity via Serializable
                     * interface.
                     *
                     */
                    listener.onConfirm(this, accountId, amount1, amount2);
                    /**
                     * Finish the dialog
                     */
                    dismiss();
                }
        ).setNegativeButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttoncancel_txt),
                (dialog, which) -> {
                    // As in confirm, the keyboard is hidden before dismiss, while the dialog still
                    // has the focused view whose token it needs.
                    hideKeyboard();
                    dismiss();
                });

        builder.setTitle(ResourceProvider.instance.getText(R.string.alias_a2a_user_msg_title_validate_account_txt));

        return builder.create();
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to use, so nothing is hidden.
        View view = getDialog().getCurrentFocus();
        if ( view != null ) {
            ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        /**
         * Show the Keyboard when the dialog opens
         *
         */
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
