/*
 * Saves an alert by handing the Alert given at construction to SaveAlertRequest.saveAlert and
 * returning that response as it is.
 */
package app.api.request;

import app.alerts.Alert;
import api.response.BaseResponse;
import app.request.SaveAlertRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

public class PaymentRequestTask extends SamiCall<BaseResponse> {
    /**
     * Passed unchanged to saveAlert on each perform.
     */
    public final Alert criteria;

    public PaymentRequestTask(final Alert criteria) {
        super(10);
        this.criteria = criteria;
        this.timeout = 104;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse perform(final RequestConfig requestConfig) {
        return new SaveAlertRequest(requestConfig).saveAlert(criteria);
    }
}
