/*
 * Asks the loan_transfer_options endpoint which payment types may be used between two accounts
 * from a start date, and turns the loan_transfer_types array into a list of PaymentType values.
 * The LoanFormState given at construction must already hold the from account, to account and date;
 * perform checks this before any network work. The result is always a ListResponse carrying the
 * original response status, with an empty list when the call fails.
 */
package app.api.request;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import account.data.Account;
import account.data.PaymentSchedule.PaymentType;
import api.response.BaseResponse;
import api.response.ListResponse;
import app.core.AppGlobals;
import app.loans.state.LoanFormState;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.UserRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;
import text.format.DateFormats;

public final class LoanTransferOptionsRequest extends SamiCall {

    public final LoanFormState transferParams;

    public LoanTransferOptionsRequest(final LoanFormState transferParams) {
        super(5);
        this.transferParams = transferParams;
    }

    @SneakyThrows
    @Override
    public BaseResponse perform(final RequestConfig config) {

        // Checked first so a half-filled form fails fast with IllegalArgumentException rather than
        // a NullPointerException partway through building the parameters.
        if ((transferParams.fromAccount == null) || (transferParams.toAccount == null)
                || (transferParams.date == null)) {
            throw new IllegalArgumentException(
                    "Must provide from account, to account, and start date in order to load transfer types");
        }

        final BaseRequest request = new UserRequest(config);
        final Account fromAccount = transferParams.fromAccount;
        final Account toAccount = transferParams.toAccount;
        final Date startDate = transferParams.date;

        final Map<String, String> parameters = AppGlobals.buildCommonParams();

        parameters.put("olddid", AppGlobals.config.getAndroidId());
        parameters.put("osversion", AppGlobals.config.getOsVersion());

        parameters.put("session", AppGlobals.config.session.text);

        parameters.putAll(request.config.getParams());

        // Account numbers, not other account fields, fill the from_account_id and to_account_id
        // keys.
        parameters.put("from_account_id", fromAccount.accountNumber);
        parameters.put("to_account_id", toAccount.accountNumber);
        parameters.put("start_date", DateFormats.formatIso(startDate));

        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest(
                "loan_transfer_options", parameters), true);
        List<PaymentType> paymentTypes;

        if (response.isSuccess()) {
            // getJSONArray throws if loan_transfer_types is missing; @SneakyThrows lets the
            // JSONException out of perform unchecked.
            final JSONObject json = new JSONObject(response.getMessage());
            final JSONArray responseTypes = json.getJSONArray("loan_transfer_types");
            paymentTypes = new ArrayList<>();
            for (int i = 0; i < responseTypes.length(); i++) {
                JSONObject type = responseTypes.getJSONObject(i);
                // The server's id string selects the PaymentType through valueOf, so ids must
                // match its names exactly.
                PaymentType paymentType = PaymentType.valueOf(type.getString("id"));
                // optBoolean yields false when is_recurring_allowed is absent.
                paymentType.enabled = type.optBoolean("is_recurring_allowed");
                // isNull is true both for a missing text key and for an explicit null, so either
                // gives an empty label; for example {"id":"X","text":null} yields "".
                paymentType.label = type.isNull("text") ? "" : type.optString("text");
                paymentTypes.add(paymentType);
            }
        } else {
            // A failed call yields an empty list rather than null.
            paymentTypes = new ArrayList<>();
        }
        return new ListResponse<>(response, paymentTypes);
    }
}
