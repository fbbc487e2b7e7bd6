/*
 * Sends an update for one bill pay payee to the updatepayee endpoint, identifying it only by payee
 * id alongside the usual device, session and config parameters, and on success marks the profile
 * data held by the app listener stale.
 */
package app.api.request;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.ProfileRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import billpay.payment.Payee;
import com.dortevik.App;

public class UpdateFullBillPayPayeeRequest extends SamiCall<BaseResponse>
{
    public final Payee payee;

    public UpdateFullBillPayPayeeRequest(final Payee payee)
    {
        super (103);
        this.timeout = 102;
        this.payee = payee;
    }

    @Override
    public BaseResponse perform (final RequestConfig config)
    {
        final BaseRequest request = new ProfileRequest (config);
        final Map<String, String> paramMap = AppGlobals.buildCommonParams ();

        // device id params
        paramMap.put ("olddid", AppGlobals.config.getAndroidId ());
        paramMap.put ("osversion", AppGlobals.config.getOsVersion ());

        // user session params
        paramMap.put ("session", AppGlobals.config.session.text);

        paramMap.putAll (request.config.getParams ());

        // Only the id goes out from the Payee; none of its other fields are sent by this request.
        paramMap.put ("payee_id", payee.getPayeeId());

        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("updatepayee", paramMap), true);

        if (response.isSuccess()){
            // The stale flag is set only on success, so a failed update leaves the cached profile
            // as it was.
            App.instance.getListener().profile.stale = true;
        }

        return response;
    }

}
