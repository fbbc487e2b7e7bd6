/*
 * Request type that only forwards its config to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class ProfileRequest extends BaseRequest {

  public ProfileRequest(RequestConfig config) {
    super(config);
  }
}
