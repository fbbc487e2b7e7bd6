/*
 * Saves changes to a payee template through the ppupdatepayee endpoint. PayeeRequest.payeeParams
 * builds the parameters from the payee, the template id is added, and on success the app
 * listener's menu state is marked stale.
 */
package app.api.request;

import com.dortevik.App;

import app.payments.Payee;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.PayeeRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

public class UpdateTorvaVikPayeeRequest extends SamiCall<BaseResponse>
{
    public final Payee template;

    public UpdateTorvaVikPayeeRequest(final Payee template)
    {
        super(10);
        this.template = template;
        timeout = 102;
    }

    @Override
    public BaseResponse perform(RequestConfig config)
    {
        // create request with common request params
        final PayeeRequest request = new PayeeRequest(config);
        final Payee template = this.template;


        // build params
        Map<String, String> params = request.payeeParams(template);
        // Added after payeeParams, so it overrides any template_id that method may already have
        // set.
        params.put("template_id", template.payeeTemplateId);

        // execute call
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("ppupdatepayee", params), true);

        if (response.isSuccess())
        {
            // Only a successful update sets stale; a failed one leaves the menu state as it was.
            App.instance.getListener().menu.stale = true;
        }

        return response;
    }
}
