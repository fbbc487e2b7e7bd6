/*
 * Request type with a single constructor forwarding its config to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class IdentityRequest extends BaseRequest {

  public IdentityRequest(RequestConfig config) {
    super(config);
  }
}
