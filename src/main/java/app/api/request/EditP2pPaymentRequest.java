/*
 * Edits an existing person-to-person payment on the server from a Transaction that must be a
 * Transaction.TransactionData. perform sends the id, amount, start date, frequency, an optional
 * end condition and an optional memo. After a successful edit it marks both the inbox's upcoming
 * list and the data store's full item list stale.
 */
package app.api.request;

import com.dortevik.App;

import account.api.Inbox;
import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.request.P2pPaymentsRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import account.api.Transaction;
import api.response.BaseResponse;
import text.format.DateFormats;
import app.res.Analytics;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

public class EditP2pPaymentRequest extends SamiCall<BaseResponse> {

    public final Transaction payment;

    public EditP2pPaymentRequest(Transaction payment) {
        super(25);
        timeout = 105;
        this.payment = payment;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        P2pPaymentsRequest request = new P2pPaymentsRequest(config);
        Inbox inbox = App.instance.getListener().navigator;
        AccountDataStore dataStore = App.instance.getListener();
        Map<String, String> map = AppGlobals.buildRequestParams(request);
        // The cast throws ClassCastException if the payment is any other Transaction type, before
        // any request is sent.
        Transaction.TransactionData entry = (Transaction.TransactionData) payment;
        map.put("paymentId", entry.transactionId.value);
        map.put("amount", entry.amount.toString());
        map.put("date", DateFormats.formatIso(entry.startDate));
        FrequencySchedule schedule = entry.schedule;
        String frequency;
        // With no schedule the payment is sent as "OneTime", and no recurrence, count or endDate
        // keys are added.
        if (schedule == null) {
            frequency = "OneTime";
        } else {
            TerminateCondition termination = schedule.terminateCondition;
            // A schedule without a terminate condition sends only its frequency id, with no
            // recurrence key.
            if (termination != null) {
                // The end condition is sent either as a count or as an end date
                int ordinal = termination.condition.ordinal();
                // Only ordinals 1 and 2 add an end value, so reordering the termination types
                // changes which field is sent. The count is sent without grouping separators.
                if (ordinal == 1) {
                    NumberFormat countFormat = NumberFormat.getIntegerInstance(Analytics.getLocale());
                    countFormat.setGroupingUsed(false);
                    map.put("count", countFormat.format(termination.value));
                } else if (ordinal == 2) {
                    // For an end date the condition's value must be a Date, or the cast throws.
                    map.put("endDate", DateFormats.formatIso((Date) termination.value));
                }
                // The recurrence type id is sent for every termination, including ordinals that
                // add no end value.
                map.put("recurrence", termination.condition.typeId.value);
            }
            frequency = schedule.frequency.itemId.value;
        }
        map.put("frequency", frequency);
        CharSequence memo = entry.memo;
        // The memo is optional and is only sent when present.
        if (memo != null) {
            map.put("memo", memo.toString());
        }
        BaseResponse response = new BaseResponse(ApiClient.execute("internal_p2p_payment_edit", map), true);
        if (response.isSuccess()) {
            inbox.upcoming.stale = true;
            dataStore.getAllItems().stale = true;
        }
        return response;
    }
}
