package app.ralrovel.review;

import com.dortevik.app.ralrovel.activity.RalroVelReviewPayment;

import rx.functions.Action1;
import app.dialog.ResultDialog;

public class ReviewPaymentListener implements Action1 {
    public final RalroVelReviewPayment payment;

    public ReviewPaymentListener(RalroVelReviewPayment payment) {
        this.payment = payment;
    }

    /**
     * Pertinent button was pressed
     *
     * @param buttonType payload
     */
    @Override
    public void call(Object buttonType) {
        // buttonType must be a ResultDialog.ButtonType. Only the first declared button type cancels the
        // payment.
        if (((ResultDialog.ButtonType) buttonType).ordinal() == 0)
            RalroVelReviewPayment.cancelPayment(payment);
    }
}
