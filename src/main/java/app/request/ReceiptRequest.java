/*
 * Request type that merely hands the supplied config to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class ReceiptRequest extends BaseRequest {

  public ReceiptRequest(RequestConfig config) {
    super(config);
  }
}
