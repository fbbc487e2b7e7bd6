/*
 * Request type that does nothing beyond passing its config to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class AccountRequest extends BaseRequest {

  public AccountRequest(RequestConfig config) {
    super(config);
  }
}
