/*
 * Loads the loan transfer setup into one PaymentSchedule saved on the shared account store:
 * eligible source and target accounts, scheduled and past transfers, per-field rules and a list of
 * delete options. perform sends "loan_transfers" with the session parameters plus a service
 * version read from app resources, then parses the success message section by section. The account
 * and transfer arrays are required. A missing key throws JSONException, and the store keeps its
 * previous schedule.
 */
package app.api.request;

import app.core.AppGlobals;
import app.core.AppStringIds;
import app.core.EventMarker;
import app.model.store.AccountDataStore;
import app.json.parsers.ResponseParser;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.UserRequest;
import app.res.SessionConfig;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;
import account.data.Account;
import account.data.Options;
import account.data.PaymentSchedule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class LoanTransfersRequest extends SamiCall<BaseResponse> {
	public LoanTransfersRequest() {
		super(1);
		this.timeout = 104;
	}

	@Override
	public BaseResponse perform(RequestConfig config) throws JSONException {
		BaseRequest request = new UserRequest(config);

		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put("olddid", AppGlobals.config.getDeviceId());
		params.put("osversion", AppGlobals.config.getOsVersion());
		params.put("session", AppGlobals.config.session.text);
		params.putAll(request.config.getParams());
		// The service version id is read from string resources, so the session config's context
		// must be available.
		params.put("serviceversion_id", SessionConfig.getInstance().getContext().getResources().getString(AppStringIds.loans_serviceversionid));

		BaseResponse result = new BaseResponse(ApiClient.sendJsonRequest("loan_transfers", params), false);
		if (result.isSuccess()) {
			EventMarker hook = AppGlobals.hook;
			JSONObject json = new JSONObject(result.getMessage());

			PaymentSchedule schedule = new PaymentSchedule();
			ArrayList<Account> eligAccts = schedule.eligibleAccounts = ResponseParser.parseAccountSummaries(json.getJSONArray("from_accounts"));

			// Creates the map only when the schedule has none, keeping any map it already holds.
			if (schedule.accountsByNumber == null) {
				schedule.accountsByNumber = new HashMap<String, Account>();
			}
			for (Account account : eligAccts) {
				// Accounts with the same number collapse into one entry, and the later entry in
				// from_accounts wins.
				schedule.accountsByNumber.put(account.accountNumber, account);
			}

			ArrayList<Account> ineligAccts = schedule.ineligibleAccounts = ResponseParser.parseAccountSummaries(json.getJSONArray("to_accounts"));

			if (schedule.accountsById == null) {
				schedule.accountsById = new HashMap<String, Account>();
			}
			for (Account account : ineligAccts) {
				schedule.accountsById.put(account.accountNumber, account);
			}

			// transfers
			schedule.futurePayments = ResponseParser.parseTransfers(json.getJSONArray("scheduled_loan_transfers"));
			schedule.pastPayments = ResponseParser.parseTransfers(json.getJSONArray("historical_loan_transfers"));

			// options
			schedule.isSeries = json.optBoolean("loan_to_loan_transfers_allowed");

			// field_attributes is optional. When it is absent, the schedule's existing changes are
			// left as they are.
			JSONObject parent = json.optJSONObject("field_attributes");
			if (parent != null) {
				List<Options> options = new ArrayList<Options>();

				for (Iterator<String> keys = parent.keys(); keys.hasNext();) {
					String key = keys.next();
					JSONObject values = parent.getJSONObject(key);
					Options.Builder builder = new Options.Builder();

					// numeric field type codes expected by Options
					int optionType = 0;
					switch (key) {
						case "from_account": {
							optionType = 0;
							break;
						}
						case "to_acct": {
							optionType = 1;
							break;
						}
						case "start_date": {
							optionType = 2;
							break;
						}
						case "end_date":
						case "recurring_frequency":
						case "recurring_terminate_option":
						case "total_transfers": {
							optionType = 3;
							break;
						}
						case "memo": {
							optionType = 4;
							break;
						}
						case "amount": {
							optionType = 5;
							break;
						}
						case "transfer_option": {
							optionType = 6;
							break;
						}
						case "percentage": {
							optionType = 7;
							break;
						}
						default: {
							throw new RuntimeException("Unknown field option provided for " + key);
						}
					}
					builder.maxItems = optionType;
					// max_limit falls back to -1 when absent, and the two booleans fall back to
					// false.
					builder.offset = values.optInt("max_limit", -1);
					builder.includeClosed = values.optBoolean("is_editable_on_update");
					builder.includeHidden = values.optBoolean("is_required_for_scheduled_recurring");

					options.add(builder.build());
				}

				// Clears and refills the list, so the options replace any earlier ones rather than
				// adding to them.
				schedule.changes.clear();
				schedule.changes.addAll(options);
			}

			if (json.get("delete_option") != null) {
				JSONArray arr = json.getJSONArray("delete_option");
				ArrayList<String> freqs = new ArrayList<String>();
				// Entries are copied in order into frequencyTags.
				for (int i = 0; i < arr.length(); i++) {
					freqs.add(arr.getString(i));
				}
				schedule.frequencyTags = freqs;
			}

			((AccountDataStore) hook).setSettings(schedule);
		}
		return result;
	}
}
