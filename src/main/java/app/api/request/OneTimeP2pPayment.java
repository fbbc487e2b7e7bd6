/*
 * Sends a one-time person-to-person payment from an account to a recipient reached by email or
 * phone, using the "fullp2ponetimepayment" call. perform picks the contact parameter from the
 * recipient's contact type, adds amount, method and the optional memo and security phrase, and
 * marks the shared checklist stale on success. onResultReady reports a qualifying action to the
 * rating handler whenever a session sink exists.
 */
package app.api.request;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import app.request.BaseRequest;
import app.request.QuoteRequest;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import app.service.request.config.RequestConfig;
import e.g.f.l.transfers.Recipient;
import e.g.f.l.transfers.Transfer;
import text.format.MoneyFormats;
import com.dortevik.App;

import java.util.Map;

public class OneTimeP2pPayment extends SamiCall<BaseResponse> {
	public final Transfer payment;

	public OneTimeP2pPayment(Transfer payment) {
		super(2);
		this.payment = payment;
		this.timeout = 102;
	}

	@Override
	public void onResultReady(BaseResponse result) {
		// The rating event is sent whenever a session exists, whatever the result was; the sink is
		// cast to RatingEventHandler.
		RatingEventSink sink = App.instance.getSession();
		if (sink != null) {
			((RatingEventHandler) sink).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
		}
	}

	@Override
	public BaseResponse perform(RequestConfig config) {
		BaseRequest request = new QuoteRequest(config);
		Transfer payment = this.payment;

		// Read before sending: the message is included only when the checklist says memos are
		// supported.
		boolean memoSupported = App.instance.getListener().checklist.value.isMemoSupported();

		String address = "";
		String addressKey = "";
		Recipient recipient = payment.recipient;
		switch (recipient.getContactType()) {
			case EMAIL : {
				address = recipient.getContact();
				addressKey = "email";
				break;
			}
			case PHONE : {
				// "\\D+" removes every run of non-digits, so "+1 (555) 010-2000" becomes
				// "15550102000".
				address = recipient.getContact().replaceAll("\\D+", "");
				addressKey = "phone";
				break;
			}
			default : {
				// Only EMAIL and PHONE are handled. Any other contact type throws before anything
				// is sent.
				throw new AssertionError("missing case in enum switch");
			}
		}

		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put("olddid", AppGlobals.config.getDeviceId());
		params.put("osversion", AppGlobals.config.getOsVersion());
		params.put("session", AppGlobals.config.session.text);
		params.putAll(request.config.getParams());
		params.put("accountnumber_from", payment.account.getAccountNumber());
		params.put("transaction_type", payment.direction.label);
		params.put("amount", MoneyFormats.formatCurrency(payment.amount));
		params.put("payee_id", recipient.getId());
		params.put("payeename", recipient.getName());
		// The key is "email" or "phone", depending on the case chosen above.
		params.put(addressKey, address);
		params.put("paymethod", payment.method.label);

		if (memoSupported) {
			params.put("message", payment.message);
		}
		// may add optional fields
		if (payment.hasMemo) {
			params.put("phrase", payment.memo);
		}
		if (payment.hasSecurityPhrase) {
			params.put("p2p_question", payment.securityPhrase);
			params.put("p2p_answer", payment.note);
		}

		BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("fullp2ponetimepayment", params), true);
		if (response.isSuccess()) {
			App.instance.getListener().checklist.stale = true;
		}
		return response;
	}
}
