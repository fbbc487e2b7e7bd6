/*
 * Request type carrying only the config it passes to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class GoalRequest extends BaseRequest {

  public GoalRequest(RequestConfig config) {
    super(config);
  }
}
