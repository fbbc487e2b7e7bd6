/*
 * Request type with no logic beyond handing its config to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class KeyRequest extends BaseRequest {

  public KeyRequest(RequestConfig config) {
    super(config);
  }
}
