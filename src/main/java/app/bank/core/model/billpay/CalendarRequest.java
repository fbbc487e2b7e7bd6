package app.bank.core.model.billpay;

import java.io.Serializable;

/**
 * The payee and recurrence that a bill payment calendar is asked for.
 */
public class CalendarRequest implements Serializable {

    public final String payeeId;
    public final String recurringFrequency;
    public final String recurringParams;

    public CalendarRequest(String payeeId, String recurringFrequency, String recurringParams) {
        this.payeeId = payeeId;
        this.recurringFrequency = recurringFrequency;
        this.recurringParams = recurringParams;
    }
}
