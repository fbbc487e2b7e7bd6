/*
 * Saves one Alert on the server by passing it to SaveAlertRequest.saveAlert and returning that
 * call's response unchanged. The alert is fixed at construction, and the instance initializer sets
 * timeout to 104.
 */
package app.api.request;

import api.response.BaseResponse;
import app.alerts.Alert;
import app.request.SaveAlertRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

/**
 * Saves the given {@link Alert} on the server.
 */
public class AlertsUpdateRequest extends SamiCall<BaseResponse> {

    public final Alert delivery;

    {               timeout = 104;
    }

    public AlertsUpdateRequest(Alert alert ) {
        super( 6 );

        delivery = alert;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) {
        SaveAlertRequest request = new SaveAlertRequest( config );

        return request.saveAlert( delivery );
    }

}
