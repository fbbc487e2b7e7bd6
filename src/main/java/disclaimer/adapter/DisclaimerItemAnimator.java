/*
 * Replaces the default add animation so each inserted row slides up into place from a full screen
 * height below.
 */
package disclaimer.adapter;

import android.content.Context;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import app.util.StringUtils;


public class DisclaimerItemAnimator extends DefaultItemAnimator {

   @Override
   public boolean animateAdd( RecyclerView.ViewHolder holder ) {
      int height = StringUtils.getDisplaySize(
              ((WindowManager) holder.itemView.getContext().getSystemService( Context.WINDOW_SERVICE ))
                      .getDefaultDisplay() ).y;
      // Starts the row one display height down; it then moves to 0 over 1500 ms, decelerating with
      // factor 3.
      holder.itemView.setTranslationY( height );
      holder.itemView.animate()
              .translationY( 0 )
              .setInterpolator( new DecelerateInterpolator( 3.f ) )
              .setDuration( 1500 )
              .setListener( new AddAnimationListener( this, holder ) )
              .start();

      // Returning false means nothing waits for runPendingAnimations: the animation starts at
      // once, and AddAnimationListener reports its end.
      return false;
   }

   @Override
   public boolean canReuseUpdatedViewHolder( RecyclerView.ViewHolder viewHolder ) {
      // True lets a changed row be rebound in its existing holder rather than swapped for a new
      // one.
      return true;
   }
}
