/*
 * Creates a one-time or recurring transfer between two accounts through the "createtransfer"
 * endpoint. perform merges the shared common parameters, device and session values and the request
 * config's parameters, then adds the fields of the builder given to the constructor and the
 * recurrence settings. A successful response marks two cached collections in the account store as
 * stale. onResultReady runs once the result is ready and reports a qualifying action to the rating
 * session if one exists.
 */
package app.api.request;

import com.dortevik.App;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Map;

import app.model.store.AccountDataStore;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import api.response.BaseResponse;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import app.bills.schedule.TransactionBuilder;
import app.request.BaseRequest;
import app.request.LocationRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;

public final class CreateTransferTask extends SamiCall<BaseResponse> {
    /**
     * Read only in perform; fromAccount and toAccount are dereferenced there, so both must be set
     * before the task runs.
     */
    public final TransactionBuilder transferData;

    public CreateTransferTask(TransactionBuilder transferData) {
        super(2);
        this.timeout = 102;
        this.transferData = transferData;
    }

    @Override
    public BaseResponse perform(RequestConfig reqConf) {
        BaseRequest request = new LocationRequest(reqConf);
        TransactionBuilder data = this.transferData;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        // Config parameters are added after the common and session values, so a shared key takes
        // the config value; the transfer fields written next override both.
        params.putAll(request.config.getParams());
        params.put("accountnumber_from", data.fromAccount.getAccountNumber());
        params.put("accountnumber_to", data.toAccount.getAccountNumber());
        params.put("amount", MoneyFormats.formatCurrency(data.amount));
        // The start date is sent for every transfer, including a one-time one.
        params.put("recurring_start_date", DateFormats.formatIso(data.startDate));
        params.put("description", data.description);
        if (data.accountRef != null) {
            params.put("transferType", data.accountRef.getId().value);
        }
        // With no recurrence the frequency is "OneTime" and no count or end date is sent;
        // otherwise the frequency comes from the schedule's item id, whether or not an end
        // condition exists.
        FrequencySchedule recurrence = data.recurrence;
        String frequency;
        if (recurrence == null) {
            frequency = "OneTime";
        } else {
            TerminateCondition condition = recurrence.terminateCondition;
            if (condition != null) {
                // The first kind of end condition sends no extra parameter
                switch (condition.condition.ordinal()) {
                    case 1:
                        // The count is formatted with the app locale's integer format, without
                        // grouping, so 1200 is sent as "1200".
                        NumberFormat countFormat = NumberFormat.getIntegerInstance(Analytics.getLocale());
                        countFormat.setGroupingUsed(false);
                        params.put("recurring_count", countFormat.format(condition.value));
                        break;
                    case 2:
                        // This case casts the condition value to Date, so any other value type
                        // throws ClassCastException here.
                        params.put("recurring_end_date", DateFormats.formatIso((Date) condition.value));
                        break;
                }
            }
            frequency = recurrence.frequency.itemId.value;
        }
        params.put("recurring_frequency", frequency);
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("createtransfer", params), true);
        // The cached collections are flagged stale only when the server reports success, so a
        // failed transfer leaves them as they were.
        if (response.isSuccess()) {
            AccountDataStore prefs = App.instance.getListener();
            prefs.cartItems.stale = true;
            prefs.getAllItems().stale = true;
        }
        return response;
    }

    @Override
    public void onResultReady(BaseResponse response) {
        RatingEventSink ratingSession = App.instance.getSession();
        // A non-null session is cast to RatingEventHandler, so it must implement that type or this
        // throws ClassCastException.
        if (ratingSession != null) {
            ((RatingEventHandler) ratingSession).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }
}
