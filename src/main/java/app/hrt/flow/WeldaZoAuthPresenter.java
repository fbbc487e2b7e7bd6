/*
 * Turns a server response with code 209 into an authentication dialog and exposes the dialog's
 * results as one stream. handleResult parses the response into an AuthChallenge, stores it on the
 * app listener, shows a fullscreen HrtDialogFragment under the tag "auth_dialog" and subscribes to
 * it. attachTo looks up that same tag again after the fragment manager is recreated and
 * resubscribes. Both paths go through subscribeToDialog, which keeps at most one live
 * subscription. observeSession hands out authResults, into which AuthResultForwarder pushes every
 * dialog result.
 */
package app.hrt.flow;

import android.os.Bundle;

import com.dortevik.App;

import app.weldazo.model.AuthChallenge;

import app.hrt.dialog.HrtDialogFragment;

import app.json.parsers.ResponseParser;

import api.response.BaseResponse;

import app.sami.task.FragmentHook;

import app.res.Analytics;

import app.util.StringUtils;

import androidx.fragment.app.FragmentManager;

import rx.Observable;
import rx.Subscription;

import org.json.JSONException;
import org.json.JSONObject;

public class WeldaZoAuthPresenter implements FragmentHook {
    /**
     * A PublishSubject, so an observer of observeSession gets only results emitted after it
     * subscribes.
     */
    public final rx.subjects.PublishSubject<AuthChallenge> authResults = rx.subjects.PublishSubject.create();
    public Subscription subscription;

    @Override
    public boolean handleResult(FragmentManager fragmentManager, BaseResponse response, int requestCode) {
        // Any other code returns false at once, with nothing logged or shown.
        if (response.code != 209) {
            return false;
        }
        Analytics.getReporter().logLevel(2261);
        try {
            AuthChallenge authChallenge = new AuthChallenge(ResponseParser.parseWeldaZoInfo(new JSONObject(response.getMessage())), requestCode);
            authChallenge.parseAnswers(response.data.get("initial_params"));
            App.instance.getListener().authChallenge = authChallenge;
            HrtDialogFragment dialogFragment = new HrtDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.dortevik.dialog.FULLSCREEN", true);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(fragmentManager, "auth_dialog");
            this.subscribeToDialog(dialogFragment);
            return true;
        }
        catch (JSONException e) {
            // A message that is not valid JSON aborts with an unchecked exception carrying the raw
            // message.
            throw new RuntimeException(StringUtils.newBuilder("Got unexpected data from server ").append(response.getMessage()).toString());
        }
    }

    @Override
    public void attachTo(FragmentManager fragmentManager) {
        HrtDialogFragment dialogFragment = (HrtDialogFragment)fragmentManager.findFragmentByTag("auth_dialog");
        if (dialogFragment != null) {
            this.subscribeToDialog(dialogFragment);
        }
    }

    @Override
    public Observable<AuthChallenge> observeSession() {
        return this.authResults;
    }

    public final void subscribeToDialog(HrtDialogFragment hrtDialogFragment) {
        // drop the subscription to a previously shown dialog
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
        rx.subjects.PublishSubject<AuthChallenge> subject = this.authResults;
        Observable observable = hrtDialogFragment.subject;
        this.subscription = observable.subscribe(new AuthResultForwarder(subject));
    }
}
