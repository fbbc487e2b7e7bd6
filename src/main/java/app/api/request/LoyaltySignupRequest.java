/*
 * Sends a loyalty program sign-up through the "loyaltysignup" call, with a first and last name,
 * email, last four SSN digits and phone. The values are fixed at construction and passed through
 * as given. The terms flag is always sent as "true". The BaseResponse is returned unchanged, and
 * nothing is stored on success.
 */
package app.api.request;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JoinRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

import java.util.Map;

public class LoyaltySignupRequest extends SamiCall<BaseResponse> {
	public final String firstName;
	public final String lastName;
	public final String email;
	public final String last4Ssn;
	public final String phone;

	public LoyaltySignupRequest(String firstName, String lastName, String email, String last4Ssn, String phone) {
		super(8813);
		this.timeout = 104;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.last4Ssn = last4Ssn;
		this.phone = phone;
	}

	@Override
	public BaseResponse perform(RequestConfig config) {
		BaseRequest request = new JoinRequest(config);

		String firstname = this.firstName;
		String lastname = this.lastName;
		String email = this.email;
		String last4ssn = this.last4Ssn;
		String phone = this.phone;

		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put("olddid", AppGlobals.config.getDeviceId());
		params.put("osversion", AppGlobals.config.getOsVersion());
		params.put("session", AppGlobals.config.session.text);
		// Config parameters are added before the sign-up fields, so the sign-up fields win over
		// any config keys with the same name.
		params.putAll(request.config.getParams());
		params.put("firstname", firstname);
		params.put("lastname", lastname);
		params.put("email", email);
		params.put("last4ssn", last4ssn);
		params.put("phone", phone);
		// Sent as the literal string "true" on every call; no field of this class controls it.
		params.put("termsAccepted", "true");

		Map<String, String> details = ApiClient.sendJsonRequest("loyaltysignup", params);
		BaseResponse result = new BaseResponse(details, false);
		return result;
	}
}
