/*
 * Request type that does nothing beyond giving its config to BaseRequest.
 */
package app.request;

import app.service.request.config.RequestConfig;

/**
 * <p>Offers Request type.
 *
 */
public final class OfferRequest extends BaseRequest {

  public OfferRequest(RequestConfig config) {
    super(config);
  }
}
