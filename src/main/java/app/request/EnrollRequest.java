/*
 * Request type that only passes its config up to BaseRequest unchanged.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class EnrollRequest extends BaseRequest {

  public EnrollRequest(RequestConfig config) {
    super(config);
  }
}
