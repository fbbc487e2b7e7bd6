package app.res;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * An {@link android.content.DialogInterface.OnShowListener OnShowListener} which animates in a specific view with {@link AccessibilityHelper#createDialogAnimator}.
 *
 */
public final class ShowAnimationListener implements DialogInterface.OnShowListener {
    public final View view;
    public final AccessibilityHelper.AnchorCorner callback;

    /**
     * @param view          The view to animate
     * @param callback      The callback to assign to the animation
     */
    public ShowAnimationListener (@NonNull final View view,
                                  @NonNull final AccessibilityHelper.AnchorCorner callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onShow (final DialogInterface dialog) {
        // If the dialog shows before the view is attached to a window, nothing is animated. The
        // view's visibility is left as it was.
        if (view.isAttachedToWindow ()) {
            AccessibilityHelper.createDialogAnimator (null, view, true, callback);
        }
    }
}
