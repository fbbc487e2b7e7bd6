/*
 * Request type whose only behavior is handing its config to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class AlertListRequest extends BaseRequest {

  public AlertListRequest(RequestConfig config) {
    super(config);
  }
}
