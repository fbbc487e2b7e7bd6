/*
 * Shows a full-screen dialog for editing one PaymentItem's amount, titled with the payee's name.
 * The payee must be assigned to the public field or restored from saved state before onCreateView
 * runs. Save copies the entered amount into the item and emits it on payeeSubject for subscribers,
 * while Cancel drops the edit. onSaveInstanceState stores the payee and local amount under the
 * same keys that onCreateView reads after recreation.
 */
package app.payee.editvalue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.CurrencyEditText;

import app.alias.ResourceProvider;
import app.users.PaymentItem;
import app.ui.base.CallManagerDialogFragment;

import rx.subjects.PublishSubject;

import java.math.BigDecimal;

public class EditBatchValueDialog extends CallManagerDialogFragment {


    /*
     * Members
     */

    public final PublishSubject<PaymentItem> payeeSubject = PublishSubject.create();

    /**
     * The caller sets this before the view is built; save, cancel and dismiss all reset it to
     * null.
     */
    public PaymentItem payee;
    public CurrencyEditText amountField;
    /**
     * Read back from saved state in onCreateView and written again by onSaveInstanceState; it is
     * set to null whenever the dialog closes.
     */
    public BigDecimal localAmount;


    /*
     * Overridden Methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instanceState) {
        View returnView = inflater.inflate(R.layout.dialog_edit_batch_value, container, false);

        // If recovering from a process death, the payee may have been caught by the
        // serializer and not supplied by calling setTargetPayee()
        if (payee == null && instanceState != null) {
            // This key must match the one written in onSaveInstanceState.
            payee = (PaymentItem) instanceState.getSerializable("com.dortevik.extra.PAYEE");
        }

        if (payee == null) {
            throw new IllegalStateException("Attempted to create edit dialog without calling 'setTargetPayee'");
        } else {
            amountField = (CurrencyEditText) returnView.findViewById(R.id.amount_entry);

            // If this is a fresh start, use the given payee's amount otherwise
            // update our local value to what it was
            if (instanceState == null) {
                amountField.setAmount(payee.amount);
            } else {
                // On recreation the field is refilled only if a local amount was stored; otherwise
                // setAmount is not called.
                localAmount = (BigDecimal) instanceState.getSerializable("com.dortevik.extra.LOCAL_AMOUNT");
                if (localAmount != null) {
                    amountField.setAmount(localAmount);
                }
            }

            getDialog().setTitle(payee.name);

            // Configure the buttons for the bottom
            MaterialButton cancelButton = (MaterialButton) returnView.findViewById(R.id.btn_cancel);
            cancelButton.setText(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttoncancel_txt));

            MaterialButton saveButton = (MaterialButton) returnView.findViewById(R.id.btn_save);
            saveButton.setText(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonconfirm_txt));

            // Cancel clears state without emitting, so subscribers keep the item's previous
            // amount.
            cancelButton.setOnClickListener(v -> {
                payee = null;
                localAmount = null;
                dismiss();
            });

            saveButton.setOnClickListener(v -> {
                // amount and displayAmount both take the field's value, so entering 12.50 sets
                // both to 12.50 before the emit.
                payee.amount = amountField.getAmount();
                payee.displayAmount = amountField.getAmount();

                // Let's tell the world about this payee so they can update as well
                payeeSubject.onNext(payee);

                // State is cleared only after onNext, so subscribers receive the updated item
                // first.
                payee = null;
                localAmount = null;
                dismiss();
            });

        }

        return returnView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // The full-screen layout is applied only when both the dialog and its window
                // exist.
                setFullscreenLayout();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Repeats the clearing done by the buttons, so the edit is discarded whichever way the
        // dialog is dismissed.
        payee = null;
        localAmount = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Written under the keys onCreateView reads; a null payee or amount is stored as null.
        savedInstanceState.putSerializable("com.dortevik.extra.PAYEE", this.payee);
        savedInstanceState.putSerializable("com.dortevik.extra.LOCAL_AMOUNT", this.localAmount);
    }

}
