/*
 * Request type whose constructor just hands the config to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class FeedbackRequest extends BaseRequest {

  public FeedbackRequest(RequestConfig config) {
    super(config);
  }
}
