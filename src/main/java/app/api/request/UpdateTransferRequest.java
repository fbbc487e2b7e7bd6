/*
 * Updates a scheduled transfer through "transfer_update" from a TransactionBuilder. perform sends
 * the account ids, the formatted amount, the start date, the frequency, a recurrence option with
 * an optional count or end date, and the description. A successful update marks the data store's
 * cart items and full item list stale.
 */
package app.api.request;

import com.dortevik.App;

import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import app.bills.schedule.TransactionBuilder;
import app.request.BaseRequest;
import app.request.LocationRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;
import text.format.DateFormats;
import text.format.MoneyFormats;
import app.res.Analytics;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Logic that requests the update of a transfer
 */
public final class UpdateTransferRequest extends SamiCall<BaseResponse> {

    public final TransactionBuilder transferUpdate;

    /**
     * Constructor that extends {@link SamiCall}
     * and requires {@link TransactionBuilder}
     * @param transferUpdate the {@link TransactionBuilder} to be updated
     */
    public UpdateTransferRequest(TransactionBuilder transferUpdate) {
        super(2);
        timeout = 102;
        this.transferUpdate = transferUpdate;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new LocationRequest(config);
        Map<String, String> map = AppGlobals.buildCommonParams();
        map.put("olddid", AppGlobals.config.getDeviceId());
        map.put("osversion", AppGlobals.config.getOsVersion());
        map.put("session", AppGlobals.config.session.text);
        map.putAll(request.config.getParams());
        // The destination account id is sent as id and the source account id as bj_job_id.
        map.put("id", transferUpdate.toAccountId.value);
        map.put("bj_job_id", transferUpdate.fromAccountId.value);
        BigDecimal amount = transferUpdate.amount;
        map.put("amount", MoneyFormats.formatAmount(amount));
        map.put("start_date", DateFormats.formatIso(transferUpdate.startDate));
        FrequencySchedule schedule = transferUpdate.recurrence;
        String frequency;
        // With no recurrence the transfer is sent as "OneTime" and recurrence_option is left out.
        if (schedule == null) {
            frequency = "OneTime";
        } else {
            TerminateCondition termination = schedule.terminateCondition;
            if (termination != null) {
                // recurrence_option carries the condition's type id for every termination, even
                // when its ordinal adds no count or end date.
                map.put("recurrence_option", termination.condition.typeId.value);
                // The end condition is sent either as a count or as an end date
                int ordinal = termination.condition.ordinal();
                if (ordinal == 1) {
                    // The count is sent as a plain integer with no grouping, so 1000 is sent as
                    // "1000".
                    NumberFormat countFormat = NumberFormat.getIntegerInstance(Locale.ROOT);
                    countFormat.setGroupingUsed(false);
                    map.put("recurrence_count", countFormat.format(termination.value));
                } else if (ordinal == 2) {
                    // The termination value must be a Date here, or the cast throws
                    // ClassCastException.
                    map.put("end_date", DateFormats.formatIso((Date) termination.value));
                }
            } else {
                // A schedule without a terminate condition is sent as running until cancelled.
                map.put("recurrence_option", "UntilCancelled");
            }
            frequency = schedule.frequency.itemId.value;
        }
        map.put("frequency_option", frequency);
        map.put("description", transferUpdate.description);
        BaseResponse response = new BaseResponse(ApiClient.execute("transfer_update", map), true);
        if (response.isSuccess()) {
            AccountDataStore dataStore = App.instance.getListener();
            // Only a successful update sets these flags; a failed one leaves both lists as they
            // were.
            dataStore.cartItems.stale = true;
            dataStore.getAllItems().stale = true;
        }
        return response;
    }
}
