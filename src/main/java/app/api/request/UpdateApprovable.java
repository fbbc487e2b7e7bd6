/*
 * Performs one action on an approvable item. The item's id is read from payeeName, and the action
 * key comes from its attributes list: the first entry when first is true, the last otherwise. Both
 * are sent to updateapprovable with the shared session parameters.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import billpay.model.Transaction;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.FeedbackRequest;
import app.service.request.config.RequestConfig;

/** UpdateApprovable sends the first or the last action of an approvable. */
public class UpdateApprovable extends SamiCall<BaseResponse> {
	public final Transaction approvable;	public final boolean first;

	public UpdateApprovable(Transaction approvable, boolean first) {
		super(2);
		this.timeout = 102;
		this.approvable = approvable;		this.first = first;	}

	@Override
	public BaseResponse perform(RequestConfig config) {
		final Transaction approvable = this.approvable;
		final String approvableId = approvable.payeeName;
		// attributes must hold at least one entry. With three entries, first picks index 0 and
		// otherwise index 2. An empty list throws IndexOutOfBoundsException before any request is
		// sent.
		final String approvableAction = (first ? approvable.attributes : approvable.attributes).get(first ? 0 : approvable.attributes.size() - 1).key;
		BaseRequest request = new FeedbackRequest(config);

		final Map<String, String> map = AppGlobals.buildCommonParams();
		map.put("olddid", AppGlobals.config.getAndroidId());
		map.put("osversion", AppGlobals.config.osVersion);
		map.put("session", AppGlobals.config.session.text);				map.putAll(request.config.getParams());

		map.put("approvableid", approvableId);
		// Only the id and the chosen action key are added; no other item fields are sent.
		map.put("approvableaction", approvableAction);

		BaseResponse baseResponse = new BaseResponse(ApiClient.sendJsonRequest("updateapprovable", map), true);
		// The approvals cache is marked dirty only on success.
		if (baseResponse.isSuccess())
			App.instance.getListener().approvals.stale = true;

		return baseResponse;
	}
}
