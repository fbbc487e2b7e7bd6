/*
 * Request type that adds nothing to BaseRequest except a config-taking constructor.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class InfoRequest extends BaseRequest {

  public InfoRequest(RequestConfig config) {
    super(config);
  }
}
