/*
 * Updates a payee by collecting its non-empty details into an answers JSON object and posting it
 * with the payee's transferId to billpay_payee_update. On success the server's text is put in the
 * response bundle as snackbar text, and the listener's session is marked stale so payee data is
 * reloaded. Transfer fields map to server keys under different names, as traced below.
 */
package app.api.request;

import android.os.Bundle;

import com.dortevik.App;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CalendarRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import bank.payments.model.Transfer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs a request to update an existing payee.
 */
public class UpdatePayeeTask extends SamiCall<BaseResponse> {

    // *********************************************************************************************
    // CTOR
    // *********************************************************************************************

    public UpdatePayeeTask(final Transfer payee) {
        super(6);
        this.timeout = 104;

        this.payee = payee;
    }

    // *********************************************************************************************
    // MEMBERS
    // *********************************************************************************************

    public final Transfer payee;

    // *********************************************************************************************
    // API REQUEST
    // *********************************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse perform(final RequestConfig requestConfig) throws JSONException {

        final BaseRequest request = new CalendarRequest(requestConfig);

        final Transfer payee = this.payee;

        final Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session",
                AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // Only present fields are added, so a payee with nothing set sends no answers parameter at
        // all.
        HashMap<String, String> answers = new HashMap<>();
        // The option's label is sent as the payee name.
        if (payee.option != null)
            answers.put("name", payee.option.label);
        if (payee.toAccount != null && !payee.toAccount.isEmpty())
            answers.put("nickname", payee.toAccount);
        // The whole address block is sent whenever contact exists, even if some parts are null;
        // contact.name goes out as address1 and line1 as address2.
        if (payee.contact != null) {
            answers.put("address1", payee.contact.name);
            answers.put("address2", payee.contact.line1);
            answers.put("city", payee.contact.city);
            answers.put("state", payee.contact.state);
            answers.put("zip_code", payee.contact.postalCode);
        }
        // status supplies the phone number with every non-digit stripped, so "(555) 010-2030" is
        // sent as "5550102030".
        if (payee.status != null && !payee.status.isEmpty())
            answers.put("phone", payee.status.replaceAll("[^\\d]", ""));
        // recipientEmail is what is sent as account_number.
        if (payee.recipientEmail != null && !payee.recipientEmail.isEmpty())
            answers.put("account_number", payee.recipientEmail);

        if (!answers.isEmpty())
            params.put("answers", new JSONObject(answers).toString());
        params.put("payee_id", payee.transferId);

        final BaseResponse httpResponse = new BaseResponse(
                ApiClient.sendJsonRequest("billpay_payee_update", params), true);

        if (httpResponse.isSuccess()) {
            final JSONObject json = new JSONObject(httpResponse.getMessage());
            final Bundle bundle = new Bundle();
            // getString throws JSONException if a successful reply has no text field, which leaves
            // perform before the stale flag below is set.
            bundle.putString("com.dortevik.extra.SNACKBAR_TEXT", json.getString("text"));
            httpResponse.bundle = bundle;
        }

        if (httpResponse.isSuccess()) {
            // Force refresh the payee state
            App.instance.getListener().session.stale = true;
        }

        return httpResponse;
    }
}
