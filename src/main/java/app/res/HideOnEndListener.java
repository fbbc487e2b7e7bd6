package app.res;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * An Animator listener which sets the given view to {@link android.view.View#INVISIBLE} when the animation ends.
 *
 */
public final class HideOnEndListener extends AnimatorListenerAdapter {

    public final View view;

    /**
     * Sets the view to INVISIBLE when the animation ends. The view keeps its layout space.
     */
    public HideOnEndListener (@NonNull final View view) {
        super ();
        this.view = view;
    }

    @Override
    public void onAnimationEnd (final Animator animation) {
        super.onAnimationEnd (animation);
        // This also runs after a cancel, because Animator calls onAnimationEnd after
        // onAnimationCancel.
        view.setVisibility (View.INVISIBLE);
    }
}
