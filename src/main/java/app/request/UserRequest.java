/*
 * Request type that only passes its config through to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class UserRequest extends BaseRequest {

  public UserRequest(RequestConfig config) {
    super(config);
  }
}
