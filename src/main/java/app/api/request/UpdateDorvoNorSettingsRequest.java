package app.api.request;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.DevicePreferenceRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import java.util.Map;

/**
 * The request to update the text banking settings
 */
public class UpdateDorvoNorSettingsRequest extends SamiCall<BaseResponse> {

    public boolean activatePhone1;
    public String phoneNumber1;
    public String primaryAccountNumber;
    public String phoneNumber2;
    public boolean activatePhone2;
    public String fromAccountNumber;

    /**
     * Constructor
     * @param phoneNumber1  The phone number 1
     * @param activatePhone1  The flag indicating if phone number 1 is active
     * @param primaryAccountNumber  The primary account number
     * @param phoneNumber2  The phone number 2
     * @param activatePhone2  The flag indicating if phone number 2 is active
     * @param fromAccountNumber  The from account number
     */
    public UpdateDorvoNorSettingsRequest(
            String phoneNumber1,
            boolean activatePhone1,
            String primaryAccountNumber,
            String phoneNumber2,
            boolean activatePhone2,
            String fromAccountNumber,
            boolean forceChallenge)
    {
        // forceChallenge changes only the value passed to the superclass; it is not stored
        // anywhere else.
        super(forceChallenge ? 10 : 9);
        this.phoneNumber1 = phoneNumber1;
        this.activatePhone1 = activatePhone1;
        this.primaryAccountNumber = primaryAccountNumber;
        this.phoneNumber2 = phoneNumber2;
        this.activatePhone2 = activatePhone2;
        this.fromAccountNumber = fromAccountNumber;
        this.timeout = 105;
    }

    /**
     * Performs the task
     * @param request The request config
     * @return the response built from the server's reply
     */
    @Override
    public BaseResponse perform(RequestConfig request) {
        BaseRequest activationRequest = new DevicePreferenceRequest(request);
        // The fields are public and mutable, so each is read once here and the null checks and
        // puts below see the same value.
        String phoneNumber1 = this.phoneNumber1;
        boolean activatePhone1 = this.activatePhone1;
        String primaryAccountNumber = this.primaryAccountNumber;
        String phoneNumber2 = this.phoneNumber2;
        boolean activatePhone2 = this.activatePhone2;
        String fromAccountNumber = this.fromAccountNumber;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        // Config parameters go in after the base ones and replace any with the same key; the
        // optional fields below are added after them.
        params.putAll(activationRequest.config.getParams());
        // A null number leaves out both the number and its activation flag, so the flag is only
        // sent with its number, as "true" or "false".
        if (phoneNumber1 != null) {
            params.put("phone_number1", phoneNumber1);
            params.put("activate_phone1", String.valueOf(activatePhone1));
        }

        // A null value leaves the key out entirely rather than sending an empty value; the same
        // applies to the from account below.
        if (primaryAccountNumber != null) {
            params.put("primary_account_number", primaryAccountNumber);
        }

        if (phoneNumber2 != null) {
            params.put("phone_number2", phoneNumber2);
            params.put("activate_phone2", String.valueOf(activatePhone2));
        }

        if (fromAccountNumber != null) {
            params.put("from_account_number", fromAccountNumber);
        }

        return new BaseResponse(ApiClient.sendJsonRequest("updatetextbankingsettings", params), true);
    }
}
