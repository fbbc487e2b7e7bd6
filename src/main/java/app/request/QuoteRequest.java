/*
 * Request type whose single constructor passes its config to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class QuoteRequest extends BaseRequest {

  public QuoteRequest(RequestConfig config) {
    super(config);
  }
}
