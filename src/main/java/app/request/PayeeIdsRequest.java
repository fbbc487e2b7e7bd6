package app.request;

import app.bank.core.model.billpay.Subcategory;
import app.service.request.config.RequestConfig;

import java.util.List;

import org.json.JSONArray;

public class PayeeIdsRequest extends BaseRequest {

  public PayeeIdsRequest(RequestConfig config) {
    super(config);
  }

  /** Builds a JSON array of the first payee's template id of each subcategory. */
  public static String toIdsJson(List<Subcategory> subcategories) {

    final JSONArray ids = new JSONArray();

    for (Subcategory subCategory : subcategories) {
      // Every subcategory must hold at least one payee, or get(0) throws. An empty input list
      // yields "[]".
      ids.put(subCategory.payees.get(0).payeeId.value);
    }

    return ids.toString();
  }
}
