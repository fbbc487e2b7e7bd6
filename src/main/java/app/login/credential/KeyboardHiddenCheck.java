/*
 * Decides whether the keyboard counts as hidden: true when the given view's absolute height is at
 * most the absolute doubled height the parent observer computes for the activity's username field.
 */
package app.login.credential;

import android.view.View;

import com.dortevik.app.login.login.LoginActivity;

public class KeyboardHiddenCheck extends LoginActivity.ExpandedHeightObserver {

    public final View view;
    public final LoginActivity activity;

    public KeyboardHiddenCheck(final LoginActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public Boolean call() {
        final int viewHeightAbsVal = Math.abs(view.getHeight());
        final int doubledHeightABSVal = Math.abs(getDoubledHeight(LoginActivity.getUsernameField(activity)));

        return viewHeightAbsVal <= doubledHeightABSVal;
    }

}
