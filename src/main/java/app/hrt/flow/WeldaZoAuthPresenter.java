package app.hrt.flow;

import android.os.Bundle;

import com.dortevik.App;

import app.weldazo.model.AuthChallenge;

import app.hrt.dialog.HrtDialogFragment;

import app.json.parsers.ResponseParser;

import api.response.BaseResponse;

import app.sami.task.FragmentHook;

import app.res.Analytics;

import app.helpers.StringUtils;

import d.k.a.i;

import h.e_2;
import h.l;

import org.json.JSONException;
import org.json.JSONObject;

public class WeldaZoAuthPresenter implements FragmentHook {
    /**
     * Final and shared by every dialog, so callers of observeSession keep one source across
     * successive dialogs.
     */
    public final h.v.c_2<AuthChallenge> authResults = h.v.c_2.n();
    public l subscription;

    @Override
    public boolean handleResult(i fragmentManager, BaseResponse response, int requestCode) {
        // Any other response code is left to the caller; only 209 opens the hard-token dialog.
        if (response.code != 209) {
            return false;
        }
        Analytics.getInstance().trackEvent(2261);
        try {
            AuthChallenge authChallenge = new AuthChallenge(ResponseParser.parseWeldaZoInfo(new JSONObject(response.getMessage())), requestCode);
            authChallenge.parseAnswers(response.data.get("initial_params"));
            App.instance.getListener().authChallenge = authChallenge;
            HrtDialogFragment dialogFragment = new HrtDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.dortevik.dialog.FULLSCREEN", true);
            dialogFragment.setArguments(bundle);
            // The "auth_dialog" tag must match the lookup in attachTo.
            dialogFragment.show(fragmentManager, "auth_dialog");
            this.subscribeToDialog(dialogFragment);
            return true;
        }
        catch (JSONException e) {
            // Malformed JSON in the message ends in an unchecked exception that carries the raw
            // message.
            throw new RuntimeException(StringUtils.newBuilder("Got unexpected data from server ").append(response.getMessage()).toString());
        }
    }

    @Override
    public void attachTo(i fragmentManager) {
        // Reconnects to a dialog already shown under this manager so its results still reach
        // authResults; with no such dialog nothing changes.
        HrtDialogFragment dialogFragment = (HrtDialogFragment)fragmentManager.a("auth_dialog");
        if (dialogFragment != null) {
            this.subscribeToDialog(dialogFragment);
        }
    }

    @Override
    public e_2<AuthChallenge> observeSession() {
        return this.authResults;
    }

    public final void subscribeToDialog(HrtDialogFragment hrtDialogFragment) {
        // drop the subscription to a previously shown dialog
        if (this.subscription != null && !this.subscription.u()) {
            this.subscription.v();
        }
        h.v.c_2<AuthChallenge> subject = this.authResults;
        e_2 observable = hrtDialogFragment.subject;
        this.subscription = observable.c(new AuthResultForwarder(subject));
    }
}
