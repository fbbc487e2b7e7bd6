/*
 * Handles a date picked in the calendar dialog on the create-payment screen. It logs an analytics
 * event, stores the date in the activity's start date field, and requests delivery info for the
 * selected payee and that date.
 */
package e.g.billpay.datepick;

import com.dortevik.app.fullbillpay.activity.FullBillPayCreatePayment;

import app.api.request.BillPayDeliveryInfoRequest;
import billpay.payment.Payee;
import app.res.Analytics;
import app.calendar.ui.CalendarDialogFragment;

import java.util.Date;

public class PaymentDateListener implements CalendarDialogFragment.DateSelectedListener {

    // Attributes
    public final FullBillPayCreatePayment activity;

    public PaymentDateListener(FullBillPayCreatePayment activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(Date date) {
        Analytics.getReporter().logLevel(1175);

        // A null date is ignored: nothing is stored and no request is sent.
        if (date != null) {
            activity.startDate.setDate(date);
            // The payee is read from the spinner at the moment of picking. The date is read back
            // from startDate after setDate, so the request carries the stored value.
            activity.getCallManager().loadRequest(false, new BillPayDeliveryInfoRequest((Payee) activity.payeeSpinner.getValue(), activity.startDate.getValue()), false);
        }
    }
}
