/*
 * Fetches statements for one account number and bundles the matching statement account for the
 * caller. perform sends "statements" with the account number and parses the "accounts" array into
 * StatementAccount objects. It puts the first account whose sender equals the requested number
 * under the statement account extra. When nothing matches, the extra is still present but null.
 */
package app.api.request;

import android.os.Bundle;

import app.core.AppGlobals;
import app.payments.model.message.StatementAccount;
import app.net.api.ApiClient;
import app.payments.parser.PaymentJsonParser;
import app.request.BaseRequest;
import app.request.HistoryRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class StatementRequest extends SamiCall<BaseResponse> {
	public final String accountNumber;

	public StatementRequest(String accountNumber) {
		super(2);
		this.accountNumber = accountNumber;
		this.timeout = 104;
	}

	@Override
	public BaseResponse perform(RequestConfig config) throws JSONException {
		BaseRequest request = new HistoryRequest(config);
		String acctnum = this.accountNumber;

		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put("olddid", AppGlobals.config.getDeviceId());
		params.put("osversion", AppGlobals.config.osVersion);
		params.put("session", AppGlobals.config.session.text);
		params.putAll(request.config.getParams());
		// The same number is compared below against each parsed account's sender.
		params.put("accountnumber", acctnum);

		BaseResponse result = new BaseResponse(ApiClient.sendJsonRequest("statements", params), false);
		if (result.isSuccess()) {
			Bundle bundle = new Bundle();
			JSONObject json = new JSONObject(result.getMessage());
			// A missing "accounts" key throws JSONException out of perform, and then no bundle is
			// set.
			List<StatementAccount> accounts = PaymentJsonParser.parseBankAccounts(json.getJSONArray("accounts"));

			// first statement account matching the requested number, if any
			StatementAccount match = null;
			// A null parse result is treated like an empty list, so match stays null.
			if (accounts != null) {
				for (StatementAccount account : accounts) {
					// The match is exact, and the first match wins. Each parsed account number (sender) must
					// be non-null.
					if (account.sender.equals(acctnum)) {
						match = account;
						break;
					}
				}
			}
			bundle.putSerializable("com.dortevik.intent.extra.STATEMENT_ACCOUNT", match);

			result.bundle = bundle;
		}
		return result;
	}
}
