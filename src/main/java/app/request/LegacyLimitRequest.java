/*
 * Deprecated request type that forwards its config and declares three limit kinds: ATM, foreign
 * transactions and purchasing.
 */
package app.request;

import app.service.request.config.RequestConfig;

@Deprecated
public class LegacyLimitRequest extends BaseRequest {

  public static enum LimitType {
    ATM_LIMIT,

    FOREIGN_TRANSACTIONS,

    PURCHASING_LIMIT
  }

  public LegacyLimitRequest(RequestConfig config) {
    super(config);
  }


}
