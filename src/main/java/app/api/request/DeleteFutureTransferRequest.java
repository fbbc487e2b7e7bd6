/*
 * Asks the deletefuturetransfer endpoint to delete a scheduled transfer, identified by the value
 * of the given Identifier, either the single occurrence or the entire schedule. The parameters
 * combine device and session values, the config's own params, a service version read from string
 * resources, and the job id. On success the listener's cartItems is marked stale.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import com.dortevik.pioneer.R;
import app.request.BaseRequest;
import app.request.LocationRequest;
import app.service.request.config.RequestConfig;
import app.net.api.ApiClient;
import api.response.BaseResponse;
import e.g.f.l.ids.Identifier;
import app.res.SessionConfig;

import com.dortevik.App;

import java.util.Map;

public final class DeleteFutureTransferRequest extends SamiCall<BaseResponse> {

    public final Identifier scheduledTransfer;
    public final boolean entireSchedule;

    public DeleteFutureTransferRequest(Identifier transferId, boolean entireSchedule) {
        super(3);
        this.timeout = 106;
        this.scheduledTransfer = transferId;
        this.entireSchedule = entireSchedule;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new LocationRequest(config);
        // A null scheduledTransfer fails here with a NullPointerException before any request is
        // sent.
        String jobId = scheduledTransfer.value;
        boolean entireSchedule = this.entireSchedule;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // Read from app string resources, so SessionConfig must already hold a context.
        params.put("serviceversion_id", SessionConfig.getInstance().getContext().getResources().getString(R.string.transfers_serviceversionid));
        params.put("bj_job_id", jobId);
        // The boolean is sent as "Y" for the entire schedule and "N" otherwise.
        params.put("entire_schedule", entireSchedule ? "Y" : "N");
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("deletefuturetransfer", params), true);
        if (response.isSuccess()) {
            // Set only after a successful delete; a failed call leaves the flag unchanged.
            App.instance.getListener().cartItems.stale = true;
        }
        return response;
    }
}
