package app.login.gate;

import android.content.Intent;

import api.response.BaseResponse;
import app.sami.task.SamiCall;

/**
 * Tells which screens, features and calls need a logged-in session.
 */
public interface Gate {

    boolean requiresLoginForIntent(Intent intent);

    boolean requiresLoginForView(SamiCall<? extends BaseResponse> samiCall);

    boolean requiresLoginForFeature(String feature);
}
