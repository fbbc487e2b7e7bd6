package app.api.request;

import android.os.Bundle;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

import app.core.AppGlobals;
import app.payments.parser.PaymentJsonParser;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JobRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

/**
 * ExternalUrlRequest requests the single sign-on data of an interface's external URL.
 *
 */
public class ExternalUrlRequest extends SamiCall<BaseResponse> {

    /**
     * The name of the interface whose external URL is requested
     */
    public final String interfaceName;

    /**
     * Constructs a ExternalUrlRequest with a default timeout and dialogType values.
     *
     * @param interfaceName the name of the interface whose external URL is requested
     */
    public ExternalUrlRequest(final String interfaceName) {
        super(1003);
        this.timeout = 104;
        this.interfaceName = interfaceName;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(final RequestConfig config) {
        {
            final BaseRequest request = new JobRequest(config);
            final String interfaceName = this.interfaceName;
            final Map<String,String> data = AppGlobals.buildCommonParams();
            data.put("olddid", AppGlobals.config.getAndroidId());
            data.put("osversion", AppGlobals.config.getOsVersion());
            data.put("session", AppGlobals.config.session.text);
            data.putAll(request.config.getParams());
            // The interface name goes in last, so it overrides any request parameter of the same
            // name.
            data.put("interface", interfaceName);
            // With an empty or unknown interface name, the request is still sent unchanged.
            final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("externalurlfrominterface", data), false);

            if (response.isSuccess()) {
                final Bundle bundle = new Bundle();
                // The message must be a JSON object. Malformed text escapes through @SneakyThrows,
                // and no response is returned.
                final JSONObject json = new JSONObject(response.getMessage());
                bundle.putSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA", PaymentJsonParser.parseWebRequest(json));
                // This replaces any existing bundle. On failure the response is returned without
                // this bundle.
                response.bundle = bundle;
            }

            return response;

        }
    }
}
