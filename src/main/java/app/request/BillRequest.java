/*
 * Request type with no behavior beyond storing the given config through BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

public class BillRequest extends BaseRequest {

  public BillRequest(RequestConfig config) {
    super(config);
  }
}
