/*
 * Reacts to a chosen transfer method by hiding both rows of the other method and showing, for the
 * chosen one, either its entry row or its label. The entry row is shown, and its field created
 * through the activity, when there is no payee or the payee's contact is of the other kind. A
 * payee that matches the method shows the label instead.
 */
package app.p2p.createpayment.ui;

import android.view.View;

import com.dortevik.app.fullp2p.activity.FullPersonToPersonCreatePaymentActivity;

import e.g.f.l.transfers.TransferMethod;

import rx.functions.Action1;

/**
 * Shows either the entry row or the label for the email and phone fields, depending on the selected transfer method.
 */
public class RecipientVisibilityListener implements Action1 {

    public final FullPersonToPersonCreatePaymentActivity activity;

    public RecipientVisibilityListener( final FullPersonToPersonCreatePaymentActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void call(final Object value) {
        // The emitted value is cast without a check, so a value that is not a TransferMethod
        // throws here.
        final TransferMethod transferMethod = (TransferMethod) value;
        // Null hides all four rows, and both checks below also test for null, so nothing else
        // runs.
        if( transferMethod == null ) {
            this.activity.emailRow.setRowVisibility(View.GONE);
            this.activity.emailLabel.setRowVisibility(View.GONE);
            this.activity.phoneRow.setRowVisibility(View.GONE);
            this.activity.phoneLabel.setRowVisibility(View.GONE);
        }
        if ( transferMethod != null && transferMethod.equals(TransferMethod.EMAIL)) {
            this.activity.phoneRow.setRowVisibility(View.GONE);
            this.activity.phoneLabel.setRowVisibility(View.GONE);

            // Having no payee and having a payee that is not an email recipient lead to the same
            // result: the email entry row is shown and its field is created.
            if( this.activity.payee == null) {
                this.activity.emailLabel.setRowVisibility(View.GONE);
                this.activity.emailRow.setRowVisibility(View.VISIBLE);
                FullPersonToPersonCreatePaymentActivity.callCreateEmailField(this.activity);
            } else if( !this.activity.payee.isEmailRecipient() ) {
                this.activity.emailLabel.setRowVisibility(View.GONE);
                this.activity.emailRow.setRowVisibility(View.VISIBLE);
                FullPersonToPersonCreatePaymentActivity.callCreateEmailField(this.activity);
            } else {
                this.activity.emailLabel.setRowVisibility(View.VISIBLE);
                this.activity.emailRow.setRowVisibility(View.GONE);
            }
        } else if ( transferMethod != null && transferMethod.equals(TransferMethod.PHONE) ) {
            this.activity.emailRow.setRowVisibility(View.GONE);
            this.activity.emailLabel.setRowVisibility(View.GONE);
            if (this.activity.payee == null) {
                this.activity.phoneLabel.setRowVisibility(View.GONE);
                this.activity.phoneRow.setRowVisibility(View.VISIBLE);
                FullPersonToPersonCreatePaymentActivity.callCreatePhoneField(this.activity);
            } else if( this.activity.payee.isEmailRecipient() ) {
                this.activity.phoneLabel.setRowVisibility(View.GONE);
                this.activity.phoneRow.setRowVisibility(View.VISIBLE);
                FullPersonToPersonCreatePaymentActivity.callCreatePhoneField(this.activity);
            } else {
                this.activity.phoneLabel.setRowVisibility(View.VISIBLE);
                this.activity.phoneRow.setRowVisibility(View.GONE);
            }
        }
    }
}
