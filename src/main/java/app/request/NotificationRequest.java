/*
 * Request type that only stores its config via the BaseRequest constructor.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class NotificationRequest extends BaseRequest {

  public NotificationRequest(RequestConfig config) {
    super(config);
  }
}
