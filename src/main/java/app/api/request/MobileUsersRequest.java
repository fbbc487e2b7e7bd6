/*
 * Loads the mobile users list from the mobileusers endpoint and, on success, parses the message as
 * a JSON array into a UserList stored as a Serializable in the response bundle, where callers read
 * it by the mobile-users extra key.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONArray;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CardRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import app.users.UserList;
import lombok.SneakyThrows;

/**
 * @details Loads the mobile users for small business payments
 */
public class MobileUsersRequest extends SamiCall<BaseResponse>
{

    /////// Public Methods ///////

    @SneakyThrows
    @Override
    public BaseResponse perform (final RequestConfig config)
    {
        final BaseRequest request = new CardRequest (config);
        final Map<String, String> paramMap = AppGlobals.buildCommonParams ();

        // device id params
        paramMap.put ("olddid", AppGlobals.config.getAndroidId ());
        paramMap.put ("osversion", AppGlobals.config.getOsVersion ());

        // identification params
        paramMap.put ("session", AppGlobals.config.session.text);

        paramMap.putAll (request.config.getParams ());

        final BaseResponse response = new BaseResponse (ApiClient.sendJsonRequest ("mobileusers", paramMap), true);

        // Failed replies return without a bundle being set here.
        if (response.isSuccess ())
        {
            final Bundle bundle = new Bundle ();
            bundle.putSerializable ("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENTS_MOBILE_USERS_BUNDLE",
                                    new UserList (new JSONArray (response.getMessage ())));
            response.bundle = bundle;
        }

        return response;
    }


    /////// Constructors ///////

    public MobileUsersRequest ()
    {
        super (18);
        this.timeout = 104;
    }

}
