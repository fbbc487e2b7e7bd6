/*
 * Request type that only hands the config it receives to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

/**
 * <p>KYC Request type.
 *
 */
public final class KycRequest extends BaseRequest {

  public KycRequest(RequestConfig config) {
    super(config);
  }
}
