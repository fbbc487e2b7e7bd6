/*
 * Retrieves a list of customers, maps each JSON entry to a Beneficiary, and returns them in a
 * ListResponse. When that list response reports success, the same items are also stored as the
 * extras of the app listener's tip value. On failure the response carries an empty list, not null.
 */
package app.api.request;

import com.dortevik.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.response.BaseResponse;
import api.response.ListResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.model.payment.Beneficiary;
import app.request.PaymentRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

/**
 * Retrieves the list of Ralrovel customers.
 *
 */

public class RalrovelCustomersRequest extends SamiCall {

    public RalrovelCustomersRequest() {
        super(11);
        timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig sessionConfiguration) {
        Map<String, String> responseData = ApiClient.send("ralrovel_customers",
                AppGlobals.buildRequestParams(new PaymentRequest(sessionConfiguration)));
        BaseResponse response = new BaseResponse(responseData, true);
        ListResponse<Beneficiary> list;
        if (response.isSuccess()) {//parse response message
            String msg = response.getMessage();
            JSONObject root = new JSONObject(msg);
            // The message must be an object with a "customers" array. Each entry needs string id,
            // firstname, lastname and login, or getString throws JSONException, which
            // @SneakyThrows lets escape.
            JSONArray customers = root.getJSONArray("customers");

            List<Beneficiary> items = new ArrayList<Beneficiary>();
            for (int n = 0; n < customers.length(); n++) {
                JSONObject jsonObject = customers.getJSONObject(n);
                Beneficiary.BeneficiaryBuilder builder = new Beneficiary.BeneficiaryBuilder();
                builder.id = jsonObject.getString("id");
                builder.firstName = jsonObject.getString("firstname");
                builder.lastName = jsonObject.getString("lastname");
                // The login field is stored as the nickname.
                builder.nickname = jsonObject.getString("login");
                // isNull is true both for a missing key and for JSON null, so {"email": null} and
                // no email key both leave email null.
                builder.email = jsonObject.isNull("email")
                        ? null
                        : jsonObject.getString("email");
                builder.phone = jsonObject.isNull("phone")
                        ? null
                        : jsonObject.getString("phone");

                builder.address = d.y.AppUtils.parseAddress(jsonObject);
                Beneficiary ralrovelCustomer = new Beneficiary(builder);
                items.add(ralrovelCustomer);
            }
            list = new ListResponse<Beneficiary>(response, items);
        } else {
            // A failed reply still gets an empty list, not null.
            list = new ListResponse<Beneficiary>(response, new ArrayList<Beneficiary>());
        }
        if (list.isSuccess()) {
            App.instance
                    .getListener()
                    .tip
                    .value
                    .extras = list.items;
        }
        return list;
    }

}
