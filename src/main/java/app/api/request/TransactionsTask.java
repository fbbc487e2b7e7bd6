/*
 * Fetches one page of an account's transactions from the "transactions" endpoint, with optional
 * date, amount and type filters. perform wraps the reply in a Statement and writes its paging
 * flag, transactions, transaction types and date range into the shared account store under the
 * account number. onResultReady also caches the transactions as payments, but only when no filter
 * was given. The Statement is returned inside a ValueResponse and is null when the request fails.
 */
package app.api.request;

import com.dortevik.App;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.store.AccountDataStore;
import app.core.AppGlobals;
import app.core.AppStringIds;
import app.core.EventMarker;
import app.net.api.ApiClient;
import api.response.BaseResponse;
import api.response.ValueResponse;
import account.statement.Statement;
import app.request.AlertListRequest;
import app.request.BaseRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import app.res.SessionConfig;
import text.format.DateFormats;

public class TransactionsTask extends SamiCall {
    public final String accountNumber;
    public final Date endDate;
    public final BigDecimal fromAmount;
    /**
     * With a non-zero offset this selects the branch in perform that passes true to Statement even
     * when the reply has data.
     */
    public final boolean historical;
    /**
     * limit and offset are sent as decimal strings; offset 0 requests the first page.
     */
    public final int limit;
    public final int offset;
    public final Date startDate;
    public final BigDecimal toAmount;
    public final String transactionType;

    public TransactionsTask(String accountNumber, int limit, int offset, Date startDate, Date endDate, BigDecimal fromAmount, BigDecimal toAmount, String transactionType, boolean historical) {
        super(7602);
        this.timeout = 105;
        this.accountNumber = accountNumber;
        this.limit = limit;
        this.offset = offset;
        this.startDate = startDate;
        this.endDate = endDate;
        this.fromAmount = fromAmount;
        this.toAmount = toAmount;
        this.transactionType = transactionType;
        this.historical = historical;
    }

    @Override
    public BaseResponse perform(RequestConfig reqConf) throws JSONException {
        BaseRequest request = new AlertListRequest(reqConf);
        String accountNumber = this.accountNumber;
        int limit = this.limit;
        int offset = this.offset;
        Date startDate = this.startDate;
        Date endDate = this.endDate;
        BigDecimal fromAmount = this.fromAmount;
        BigDecimal toAmount = this.toAmount;
        String transactionType = this.transactionType;
        boolean historical = this.historical;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // The service version is read from an Android string resource through the SessionConfig
        // context.
        params.put("serviceversion_id", SessionConfig.getInstance().getContext().getString(AppStringIds.transactions_serviceversionid));
        params.put("accountnumber", accountNumber);
        params.put("limit", Integer.toString(limit));
        params.put("offset", Integer.toString(offset));
        if (startDate != null) {
            // Each filter is sent only when it is non-null, and dates use DateFormats.formatUs.
            params.put("start_date", DateFormats.formatUs(startDate));
        }
        if (endDate != null) {
            params.put("end_date", DateFormats.formatUs(endDate));
        }
        if (fromAmount != null) {
            // BigDecimal.toString keeps the scale, so 12.50 is sent as "12.50".
            params.put("from_amount", fromAmount.toString());
        }
        if (toAmount != null) {
            params.put("to_amount", toAmount.toString());
        }
        if (transactionType != null) {
            params.put("transaction_type", transactionType);
        }
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("transactions", params), false);
        Statement statement = null;
        if (response.isSuccess()) {
            // Cases: offset 20 with historical and a "[]" reply gives Statement(null, true);
            // offset 0 with data gives Statement(json, false); offset 0 with "[]" gives
            // Statement(null, true).
            if (offset != 0 && historical) {
                JSONObject object = null;
                if (!response.getMessage().equals("[]")) {
                    object = new JSONObject(response.getMessage());
                }
                statement = new Statement(object, true, accountNumber);
            } else if (!response.getMessage().equals("[]")) {
                statement = new Statement(new JSONObject(response.getMessage()), false, accountNumber);
            } else {
                statement = new Statement(null, true, accountNumber);
            }
            EventMarker prefs = AppGlobals.hook;
            AccountDataStore store = (AccountDataStore) prefs;
            // Each of the five setters is keyed by the account number, so pages of other accounts
            // are unaffected.
            store.setEnabled(statement.hasMorePages, accountNumber);
            store.setAlerts(statement.getTransactions(), accountNumber);
            store.setNotes(statement.transactionTypes, accountNumber);
            store.setStartDate(statement.startDate, accountNumber);
            store.setEndDate(statement.endDate, accountNumber);
        }
        return new ValueResponse<>(response, statement);
    }

    @Override
    public void onResultReady(BaseResponse response) {
        // perform returns a ValueResponse on every path that completes, so the cast holds and the
        // value is the Statement built there.
        Statement statement = (Statement) ((ValueResponse) response).value;
        // Only an unfiltered listing is cached for the account
        if (this.startDate == null && this.endDate == null && this.fromAmount == null && this.toAmount == null && this.transactionType == null) {
            // The cached payments come from the App listener store.
            App.instance.getListener().setPayments(statement.getTransactions(), this.accountNumber);
        }
    }
}
