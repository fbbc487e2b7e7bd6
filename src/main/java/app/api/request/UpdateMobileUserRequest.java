package app.api.request;

import app.core.AppGlobals;
import api.response.BaseResponse;
import app.users.User;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CardRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

/**
 * <p>
 * <code>UpdateMobileUserRequest</code> updates the locked state and invalid login count of a mobile user.
 * </p>
 *
 */
public class UpdateMobileUserRequest extends SamiCall<BaseResponse> {

    public final User mobileUser;
    public final int invalidLoginCount;

    /**
     * Instantiates a new Update Mobile User Request.
     *
     * @param user The MobileUser with ID and new locked setting.
     * @param cnt The new value of invalid login count.
     */
    public UpdateMobileUserRequest(final User user, final int cnt) {
        super(19);
        this.timeout = 102;
        mobileUser = user;
        invalidLoginCount = cnt;
    }

    @Override
    public BaseResponse perform(final RequestConfig config) {
        final BaseRequest request = new CardRequest(config);

        // Cache needed info
        final User mobileUser = this.mobileUser;
        final String userID = mobileUser.id;
        // The lock state is the inverse of locked. A User with locked true sends is_locked "false",
        // and locked false sends "true".
        final boolean userLocked = !mobileUser.locked;
        final int invalidLoginCount = this.invalidLoginCount;

        // Configure Request Object
        final Map<String,String> data = AppGlobals.buildCommonParams();
        data.put("olddid", AppGlobals.config.getAndroidId());
        data.put("osversion", AppGlobals.config.getOsVersion());
        data.put("session", AppGlobals.config.session.text);
        data.putAll(request.config.getParams());
        // These are added after the request parameters, so they override any keys of the same
        // name.
        data.put("id", userID);
        data.put("is_locked", Boolean.toString(userLocked));
        // The count goes as a decimal string, so 3 becomes "3". No range check is made, and
        // negative values pass through unchanged.
        data.put("invalid_number_of_logins", Integer.toString(invalidLoginCount));

        // Send Request
        return new BaseResponse(ApiClient.sendJsonRequest("updatemobileuser", data), true);
    }
}
