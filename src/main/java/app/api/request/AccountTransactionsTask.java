/*
 * Runs one calendar fetch for a payee through CalendarRequest, choosing the two boolean flags it
 * passes from the integer mode set at construction. Whether holiday data is requested is read from
 * the app session's permissions each time perform runs, not when the task is built.
 */
package app.api.request;

import com.dortevik.App;

import api.response.BaseResponse;
import app.request.CalendarRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import bank.payments.model.Transfer;

/**
 * Performs a calendar request for a payee.
 */
public class AccountTransactionsTask extends SamiCall<BaseResponse> {

    public final Transfer payee;
    public final String recurringParams;
    /**
     * Picks the flag pair in perform: 0 gives true/true, 2 gives true/false, and every other
     * value, including 1, gives false/false.
     */
    public final int mode;

    /**
     * CTOR
     */
    public AccountTransactionsTask(final Transfer payee, final String recurringParams,
            final int mode) {
        super(11);
        timeout = 104;

        this.payee = payee;
        this.recurringParams = recurringParams;
        this.mode = mode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse perform(final RequestConfig requestConfig) {
        // Read at call time, so a permission change between construction and execution is
        // honoured.
        final boolean requestHolidayData = App.instance.getListener().session.value
                .permissions.allowed;
        switch (mode) {
            case 0:
                return new CalendarRequest(requestConfig)
                        .fetchCalendar(payee, recurringParams, true, true,
                                requestHolidayData);

            case 2:
                return new CalendarRequest(requestConfig)
                        .fetchCalendar(payee, recurringParams, true, false,
                                requestHolidayData);

            default:
                return new CalendarRequest(requestConfig)
                        .fetchCalendar(payee, recurringParams, false, false,
                                requestHolidayData);
        }
    }
}
