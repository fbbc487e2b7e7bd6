/*
 * Offers a choice of payment kinds for starting the create-payment flow, and makes a button
 * visible only for each kind whose ResourceProvider flag is true. onCreate takes the listener from
 * the target fragment before onCreateDialog runs. The chosen PaymentType reaches that listener
 * either from a button click or, when only one kind is enabled, straight away. Every click,
 * including cancel, dismisses the dialog.
 */
package app.payee.createtype;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;


import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.alias.ResourceProvider;
import errors.EnumCaseError;

import java.util.ArrayList;
import java.util.List;

public final class PaymentTypeDialog extends DialogFragment implements View.OnClickListener {


    /*
     * PaymentType enums represent the type of payment experiences available within the
     * Create a Payment workflow. They hold the string resources that will be displayed onscreen
     * representing the name of those payment experiences.
     */
    public enum PaymentType {
        /**
         * The order of these constants sets the order in which the loop in onCreateDialog visits
         * them; each constant holds the string resource used for its button label.
         */
        STANDARD(R.string.alias_retail_plus_create_payment_dialog_recipient_label_txt),
        BATCH(R.string.alias_retail_plus_create_payment_dialog_batch_label_txt),
        TAX(R.string.alias_retail_plus_create_payment_dialog_tax_label_txt);

        public final int labelRes;

        PaymentType(int labelRes) {
            this.labelRes = labelRes;
        }

        @Override
        public String toString() {
            // The label is resolved through ResourceProvider at call time, so the button text set
            // in onCreateDialog comes from here and not from name().
            return ResourceProvider.instance.getText(labelRes);
        }
    }

    /*
     * Members
     */

    public PaymentTypeListener listener;

    /*
     * Public Interfaces
     */

    /*
     * Any host fragment that wants to use this dialog must implement PaymentTypeListener
     */
    public interface PaymentTypeListener {
        /**
         * Called with the chosen kind before dismiss() runs, both in onClick and in the
         * single-kind shortcut.
         */
        void onPaymentTypeSelected(PaymentType type);
    }

    /*
     * Overridden Methods
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ResourceProvider instance = ResourceProvider.instance;
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(instance.getText(R.string.alias_retail_plus_create_payment_dialog_title_txt));

        // The inflated view is handed to the builder later; the loop below makes visible and wires
        // only the buttons for enabled kinds.
        View view = getActivity().getLayoutInflater().inflate(R.layout.create_smallbusiness_payment_dialog, null);
        // This list collects only the enabled kinds, so its size decides whether the user needs to
        // choose at all.
        final List<PaymentType> paymentTypes = new ArrayList<>();
        for (PaymentType type : PaymentType.values()) {
            switch (type) {
                case STANDARD:
                    // Standard is offered when either ACH or wire initiation is enabled; false is
                    // passed as the default for each flag.
                    if (instance.getBoolean(R.string.alias_is_ach_initiate_enabled, false) ||
                            instance.getBoolean(R.string.alias_is_wire_initiate_enabled, false)) {
                        paymentTypes.add(type);
                        MaterialButton standardButton =
                                (MaterialButton)view.findViewById(R.id.standard);
                        standardButton.setVisibility(View.VISIBLE);
                        standardButton.setText(type.toString());
                        standardButton.setOnClickListener(this);
                    }
                    break;
                case BATCH:
                    if(instance.getBoolean(R.string.alias_is_ach_batch_enabled, false)) {
                        paymentTypes.add(type);
                        MaterialButton batchButton = (MaterialButton) view.findViewById(R.id.batch);
                        batchButton.setVisibility(View.VISIBLE);
                        batchButton.setText(type.toString());
                        batchButton.setOnClickListener(this);
                    }
                    break;
                case TAX:
                    if(instance.getBoolean(R.string.alias_retail_plus_is_tax_enabled, false)) {
                        paymentTypes.add(type);
                        MaterialButton taxButton =
                                (MaterialButton)view.findViewById(R.id.tax);
                        taxButton.setVisibility(View.VISIBLE);
                        taxButton.setText(type.toString());
                        taxButton.setOnClickListener(this);
                    }
                    break;

                // This branch is reached only if a PaymentType constant is added without a
                // matching case here.
                default:
                    // At this time, all payment types should be processed.
                    throw new EnumCaseError(type);
            }
        }

        // Cancel has no case in onClick, so a tap falls through to default and only dismisses.
        Button cancelButton = (MaterialButton)view.findViewById(R.id.cancel);
        cancelButton.setText(instance.getText(R.string.alias_alerts_preferencedialogcancelbtn_txt));
        cancelButton.setOnClickListener(this);

        /*
         * In the event that only a single type of payment is available to be created, skip directly to
         * its creation.
         */
        if (paymentTypes.size() == 1) {
            // For example, if only the batch flag is true, paymentTypes is [BATCH], so the
            // listener receives BATCH and the dialog dismisses itself without waiting for a tap;
            // with no kinds enabled, only cancel is shown.
            listener.onPaymentTypeSelected(paymentTypes.get(0));
            dismiss();
        }

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Button ids are mapped back to their constants here; cancel and any other id select
        // nothing.
        switch (v.getId()) {
            case R.id.standard:
                listener.onPaymentTypeSelected(PaymentType.STANDARD);
                break;
            case R.id.batch:
                listener.onPaymentTypeSelected(PaymentType.BATCH);
                break;
            case R.id.tax:
                listener.onPaymentTypeSelected(PaymentType.TAX);
                break;

            default:
                break;
        }
        // Runs after every click, so each tap reports at most one selection before the dialog
        // closes.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so listener is already set when the single-kind
        // shortcut uses it; a missing target fragment, or one that does not implement the
        // interface, fails here.
        if (getTargetFragment() instanceof PaymentTypeListener) {
            listener = (PaymentTypeListener)getTargetFragment();
        } else {
            throw new IllegalArgumentException("host fragment must implement " +
                    PaymentTypeListener.class.getCanonicalName());
        }
    }

}
