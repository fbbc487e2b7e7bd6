package app.res;

import android.animation.Animator;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * An Animator listener which sets the given view to {@link android.view.View#GONE} when the animation ends.
 *
 */
public final class GoneOnEndListener implements Animator.AnimatorListener {

    public final View view;

    /**
     * Sets the view to GONE when the animation ends. The view gives up its layout space.
     */
    public GoneOnEndListener (@NonNull final View view) {
        this.view = view;
    }

    /**
     * The interface requires the other three callbacks, so they are left empty. Only the end event
     * matters.
     */
    @Override
    public void onAnimationStart (final Animator animation) {

    }

    @Override
    public void onAnimationEnd (final Animator animation) {
        // This also runs after a cancel, because Animator calls onAnimationEnd after
        // onAnimationCancel.
        view.setVisibility (View.GONE);
    }

    @Override
    public void onAnimationCancel (final Animator animation) {

    }

    @Override
    public void onAnimationRepeat (final Animator animation) {

    }
}
