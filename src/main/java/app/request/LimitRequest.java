/*
 * Request type that simply passes the given config through to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class LimitRequest extends BaseRequest {

  public LimitRequest(RequestConfig config) {
    super(config);
  }
}
