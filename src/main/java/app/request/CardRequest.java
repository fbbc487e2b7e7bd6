/*
 * Request type that only forwards the supplied config to its BaseRequest parent.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class CardRequest extends BaseRequest {

  public CardRequest(RequestConfig config) {
    super(config);
  }
}
