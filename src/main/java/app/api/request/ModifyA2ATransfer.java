/*
 * Sends changes to an existing account-to-account transfer. perform maps the source and
 * destination Contact fields, plus the transfer's amount, schedule, memo and delivery method, onto
 * the a2amodifytransfer parameters. It sends them through TextShareRequest.createRequest, and on
 * success TextShareRequest.parseShareBody processes the reply. onResultReady records a qualifying
 * rating event on any result.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.payments.model.transfer.Contact;
import app.payments.model.transfer.TransferRequest;
import app.request.BaseRequest;
import app.request.TextShareRequest;
import app.service.request.config.RequestConfig;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import text.format.DateFormats;

/** ModifyA2ATransfer modifies a A2A Transfer. */
public class ModifyA2ATransfer extends SamiCall<BaseResponse> {
	public final TransferRequest transfer;

	public ModifyA2ATransfer(TransferRequest transfer) {
		super(4);
		this.timeout = 102;
		this.transfer = transfer;
	}

	@Override
	public void onResultReady(BaseResponse response) {
		RatingEventSink handler = App.instance.getSession();
		if (handler != null) {
			((RatingEventHandler) handler).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
		}
	}

	@Override
	public BaseResponse perform(RequestConfig config) {
		BaseRequest request = new TextShareRequest(config);

		final TransferRequest transfer = this.transfer;
		// The memo is sent only when the listener's banner value has hasSchedule set; otherwise
		// the memo key goes out as null.
		final boolean isTextMemoEnabled = App.instance.getListener().banner.value.hasSchedule;

		final Map<String, String> map = AppGlobals.buildCommonParams();
		map.put("olddid", AppGlobals.config.getAndroidId());
		map.put("osversion", AppGlobals.config.getOsVersion());
		map.put("session", AppGlobals.config.session.text);				final Contact sourceAccount = transfer.sourceAccount;
		final Contact destinationAccount = transfer.contact;

		map.putAll(request.config.getParams());

		// Contact fields carry account data here: id is the account number, favorite is the
		// external flag, email is the routing number and firstName is the account type.
		map.put("from_accountnumber", sourceAccount.id);		map.put("from_is_external", Boolean.toString(sourceAccount.favorite));
		// The source routing number is always sent, while the source account type is sent only for
		// an external account.
		map.put("from_routingnumber", sourceAccount.email);		map.put("from_accounttype", (sourceAccount.favorite ? sourceAccount.firstName : null));
		map.put("to_accountnumber", destinationAccount.id);		map.put("to_is_external", Boolean.toString(destinationAccount.favorite));
		// For the destination, both routing number and type are null unless the account is
		// external.
		map.put("to_routingnumber", (destinationAccount.favorite ? destinationAccount.email : null));		map.put("to_accounttype", (destinationAccount.favorite ? destinationAccount.firstName : null));

		// The amount is taken from fee, and the transfer_id further down is taken from memo.
		map.put("amount", transfer.fee.toString());
		map.put("start_date", DateFormats.formatIso(transfer.startDate));
		// count goes out as its decimal string; for example, 3 is sent as "3".
		map.put("recurring_count", String.valueOf(transfer.count));
		map.put("recurring_frequency", transfer.frequency);
		map.put("memo", (isTextMemoEnabled ? transfer.note : null));
		// Without a delivery method the service_type key is present with a null value.
		map.put("service_type", transfer.deliveryMethod != null ? transfer.deliveryMethod.code : null);
		map.put("transfer_id", transfer.memo);

		BaseResponse response = TextShareRequest.createRequest("a2amodifytransfer", map);
		if (response.isSuccess()) {
			TextShareRequest.parseShareBody(response);
		}

		return response;	}
}
