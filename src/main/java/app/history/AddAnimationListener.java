/*
 * Reports the end of a slide-in add animation back to the item animator that started it, so
 * RecyclerView learns the add is finished for that holder.
 */
package app.history;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.recyclerview.widget.RecyclerView;

/** Animation Listener for Add animation. */
public class AddAnimationListener extends AnimatorListenerAdapter {

    //Internal Vars =============================================================================

    public final HistoryItemAnimator animator;
    public final RecyclerView.ViewHolder holder;

    //Interface ================================================================================

    public AddAnimationListener( HistoryItemAnimator animator, RecyclerView.ViewHolder holder ) {
        this.animator = animator;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd( Animator animation ) {
        // Each holder gets its own listener, so the finish is sent for exactly the row whose
        // animation ended.
        animator.dispatchAddFinished( holder );
    }
}
