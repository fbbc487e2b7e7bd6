/*
 * Request type whose constructor only forwards its config to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class LocationRequest extends BaseRequest {

  public LocationRequest(RequestConfig config) {
    super(config);
  }
}
