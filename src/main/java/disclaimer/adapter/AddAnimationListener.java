/*
 * Waits for the end of the slide-in started by DisclaimerItemAnimator.animateAdd and then reports
 * the add as finished for that same holder, which RecyclerView needs before the row counts as
 * settled.
 */
package disclaimer.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.recyclerview.widget.RecyclerView;

public class AddAnimationListener extends AnimatorListenerAdapter {
   public final DisclaimerItemAnimator animator;
   public final RecyclerView.ViewHolder viewHolder;

   public AddAnimationListener( DisclaimerItemAnimator animator, RecyclerView.ViewHolder viewHolder ) {
      this.animator = animator;
      this.viewHolder = viewHolder;
   }

   @Override
   public void onAnimationEnd( Animator animation ) {
      animator.dispatchAddFinished( viewHolder );
   }
}
