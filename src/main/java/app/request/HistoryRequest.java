/*
 * Request type that only stores its config by calling the BaseRequest constructor.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class HistoryRequest extends BaseRequest {

  public HistoryRequest(RequestConfig config) {
    super(config);
  }
}
