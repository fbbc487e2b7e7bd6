/*
 * Request type that only forwards its config to the BaseRequest constructor.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class JoinRequest extends BaseRequest {

  public JoinRequest(RequestConfig config) {
    super(config);
  }
}
