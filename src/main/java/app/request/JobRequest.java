/*
 * Request type whose sole member passes the given config to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class JobRequest extends BaseRequest {

  public JobRequest(RequestConfig config) {
    super(config);
  }
}
