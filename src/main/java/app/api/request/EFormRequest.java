/*
 * Requests an e-form for one feature from the "eform" endpoint. On success, when a PDF key is
 * given and still present, it decodes the base64 "eformresult_pdf" value into that key. It then
 * replaces the response bundle with one naming the PDF MIME type.
 */
package app.api.request;

import android.os.Bundle;
import android.util.Base64;

import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JobRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import app.value.ParcelableKey;
import app.value.ObjectKey;

import java.util.Map;

public class EFormRequest extends SamiCall<BaseResponse> {

    public final String feature;
    public final ParcelableKey<byte[]> pdfCallback;

    public EFormRequest(final String feature, final ParcelableKey<byte[]> pdfCallback) {
        super(1004);
        this.timeout = 104;
        // The feature string also becomes the call's name.
        this.name = feature;
        this.feature = feature;
        this.pdfCallback = pdfCallback;
    }

    @Override
    public BaseResponse perform(final RequestConfig config) {
        final BaseRequest request = new JobRequest(config);

        // Configure Request Object
        final String feature = this.feature;
        final ParcelableKey<byte[]> pdfCallback = this.pdfCallback;
        final Map<String,String> data = AppGlobals.buildCommonParams();
        data.put("olddid", AppGlobals.config.getAndroidId());
        data.put("osversion", AppGlobals.config.getOsVersion());
        data.put("session", AppGlobals.config.session.text);
        data.putAll(request.config.getParams());
        data.put("feature", feature);

        // Send Request
        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("eform", data), true);
        if (response.isSuccess() && pdfCallback != null) {
            // The cast assumes the key is an ObjectKey, or a ClassCastException is thrown.
            final ObjectKey key = (ObjectKey) pdfCallback;
            // If the key was removed or the data has no PDF, no bytes are stored and the bundle is
            // left unchanged.
            if (!key.isRemoved() && response.data.containsKey("eformresult_pdf")) {
                // The PDF bytes go into the key rather than the response. Malformed base64 throws
                // IllegalArgumentException.
                key.put(Base64.decode(response.data.get("eformresult_pdf"), Base64.DEFAULT));
                final Bundle bundle = new Bundle();
                bundle.putString("com.dortevik.intent.extra.MIME_TYPE", "application/pdf");
                // The new bundle replaces any earlier one and carries only the MIME type.
                response.bundle = bundle;
            }
        }

        return response;
    }

}
