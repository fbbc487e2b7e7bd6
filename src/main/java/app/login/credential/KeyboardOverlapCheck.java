/*
 * Returns true when the given view's height exceeds the doubled username-field height plus a view
 * group's measured height, or when the activity's PIN login view is visible.
 */
package app.login.credential;

import android.view.View;
import android.view.ViewGroup;

import com.dortevik.app.login.login.LoginActivity;

public class KeyboardOverlapCheck extends LoginActivity.ExpandedHeightObserver {

    public final View view;
    public final ViewGroup group;
    public final LoginActivity activity;

    public KeyboardOverlapCheck(final LoginActivity activity, final View view, final ViewGroup group) {
        this.activity = activity;
        this.view = view;
        this.group = group;
    }

    @Override
    public Boolean call() {
        final int viewHeightAbsVal = Math.abs(view.getHeight());
        final int doubledHeightABSVal = Math.abs(getDoubledHeight(LoginActivity.getUsernameField(activity)));

        // Example: heights 900, 400 and 300 give 900 > 700, so the result is true.
        return viewHeightAbsVal > doubledHeightABSVal + group.getMeasuredHeight()
                || activity.pinLoginView.getVisibility() == View.VISIBLE;
    }
}
