/*
 * Turns a payee into the parameters a payee request sends, layered on the shared request
 * parameters.
 */
package app.request;

import app.core.AppGlobals;
import app.payments.Payee;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class PayeeRequest extends BaseRequest {

  /**
   * The address name is sent as addressline1 and address line1 as addressline2, while the
   * accountnumber value comes from addressDetail rather than the payee's own account number.
   */
  public final Map<String, String> payeeParams(Payee payee) {

    final Map<String, String> params = AppGlobals.buildRequestParams(this);
    params.put("displayname", payee.displayName);
    params.put("payeeaccountnumber", payee.accountNumber);
    params.put("addressline1", payee.address.name);
    params.put("addressline2", payee.address.line1);
    params.put("city", payee.address.city);
    params.put("state", payee.address.state);
    params.put("zipcode", payee.address.postalCode);
    params.put("accountnumber", payee.addressDetail.getAccountNumber());

    return params;
  }

  public PayeeRequest(RequestConfig config) {
    super(config);
  }
}
