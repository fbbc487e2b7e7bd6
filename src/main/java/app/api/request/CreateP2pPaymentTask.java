/*
 * Creates a p2p payment, either one-time or scheduled. Two JSON objects are sent as string
 * parameters: one for the payment and one for the payee. The parameters start from
 * buildRequestParams on a P2pPaymentsRequest. The payment object carries the amount, the source
 * account number and its getCurrency value, the ISO start date and the memo. It also carries
 * either the OneTime frequency or the schedule's frequency with an optional count or end date. On
 * success the navigator's upcoming and schedule data and the listener's item list are flagged
 * stale, and onResultReady sends a qualifying rating event.
 */
package app.api.request;

import android.text.TextUtils;

import app.account.model.Account;
import app.core.AppGlobals;
import app.res.Analytics;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import app.request.P2pPaymentsRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import account.api.Inbox;
import account.api.Payee;
import account.api.Transaction;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import text.format.DateFormats;
import com.dortevik.App;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateP2pPaymentTask extends SamiCall<BaseResponse> {
    public final Transaction transfer;

    public CreateP2pPaymentTask(Transaction transfer) {
        super(19);
        timeout = 102;
        this.transfer = transfer;
    }

    @Override
    public BaseResponse perform(RequestConfig config) throws JSONException {
        P2pPaymentsRequest request = new P2pPaymentsRequest(config);
        Inbox navigator = App.instance.getListener().navigator;
        AccountDataStore listener = App.instance.getListener();
        Transaction transfer = this.transfer;


        Map<String, String> params = AppGlobals.buildRequestParams(request);
        // The cast requires transfer to be a TransactionData; any other Transaction implementation
        // throws ClassCastException here.
        Transaction.TransactionData transferData = (Transaction.TransactionData) transfer;
        Account fromAccount = transferData.account;
        Payee target = transferData.payee;

        JSONObject payment = new JSONObject();
        payment.put("amount", transferData.amount);
        payment.put("accountId", fromAccount.getAccountNumber());
        payment.put("accountType", fromAccount.getCurrency());
        payment.put("date", DateFormats.formatIso(transferData.startDate));

        FrequencySchedule schedule = transferData.schedule;
        // No schedule means a single payment, marked by the literal frequency OneTime and no
        // recurrence keys.
        if (schedule == null) {
            payment.put("frequency", "OneTime");
        } else {
            final TerminateCondition condition = schedule.terminateCondition;
            // Without a terminate condition only the frequency is sent, so the count, endDate and
            // recurrence keys are all absent.
            if (condition != null) {
                // the condition's ordinal selects which limit is sent: 1 a count, 2 an end date
                switch (condition.condition.ordinal()) {
                    case 1: {
                        // The integer instance rounds a fractional value to a whole number before
                        // it is sent.
                        NumberFormat format = NumberFormat.getIntegerInstance(Analytics.getLocale());
                        // Grouping is off, so a count of 1200 goes out as "1200" in any locale.
                        format.setGroupingUsed(false);
                        payment.put("count", format.format(condition.value));
                        break;
                    }
                    case 2: {
                        // For ordinal 2 the cast needs condition.value to be a Date; other
                        // ordinals fall to default and send neither limit.
                        payment.put("endDate", DateFormats.formatIso((Date) condition.value));
                        break;
                    }
                    default:
                        break;
                }
                // recurrence is sent for every terminate condition, including ordinals that add no
                // count or end date.
                payment.put("recurrence", condition.condition.typeId.value);
            }
            payment.put("frequency", schedule.frequency.itemId.value);
        }

        // A null memo is passed as null rather than as the text "null".
        payment.put("memo", transferData.memo == null ? null : transferData.memo.toString());

        JSONObject payee = new JSONObject();
        // The payee is identified either by its id alone or by its entered details plus a save
        // flag, never both.
        if (target.getId() != null) {
            payee.put("id", target.getId().value);
        } else {
            if (!TextUtils.isEmpty(target.getPhone())) {
                payee.put("nickname", target.getPhone());
            }
            payee.put("firstName", target.getFirstName());
            payee.put("lastName", target.getEmail());
            payee.put("nickname", target.getPhone());
            payee.put("accountNumber", target.getAccountNumber());
            if (target.getAccount() != null) {
                payee.put("accountType", target.getAccount().getId().value);
            }
            payee.put("savePayee", target.isActive());
        }
        // Both objects are serialized with toString, so the request carries them as plain JSON
        // text parameters.
        params.put("payment", payment.toString());
        params.put("payee", payee.toString());


        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("internal_p2p_payment_create", params), true);
        // These flags make the upcoming list, the schedule and the item list load again, because
        // the new payment can affect all three.
        if (response.isSuccess()) {
            navigator.upcoming.stale = true;
            navigator.scheduleState.stale = true;
            listener.getAllItems().stale = true;
        }
        return response;
    }

    @Override
    public void onResultReady(BaseResponse response) {
        RatingEventSink handler = App.instance.getSession();
        if (handler != null) {
            final RatingEvent qualifyingAction = RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED;
            ((RatingEventHandler) handler).handleEvent(qualifyingAction);
        }
    }
}
