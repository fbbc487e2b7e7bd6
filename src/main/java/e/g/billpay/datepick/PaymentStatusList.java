/*
 * A list of terminate options that is created already holding three NONE entries, so its size
 * starts at three.
 */
package e.g.billpay.datepick;

import com.dortevik.app.fullbillpay.activity.FullBillPayCreatePayment;

import bank.payments.schedule.TerminateCondition;

import java.util.ArrayList;

public class PaymentStatusList extends ArrayList<TerminateCondition.TerminateOption> {
    public PaymentStatusList(FullBillPayCreatePayment activity) {
        add(TerminateCondition.TerminateOption.NONE);
        add(TerminateCondition.TerminateOption.NONE);
        add(TerminateCondition.TerminateOption.NONE);
    }
}
