/*
 * Makes newly added RecyclerView rows start below their laid-out position and glide up into place
 * over 1.5 seconds, slowing as they arrive; AddAnimationListener reports completion.
 */
package app.history;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import app.util.StringUtils;

/** Item animator that slides added items up from below the screen. */
public class HistoryItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean canReuseUpdatedViewHolder( RecyclerView.ViewHolder viewHolder ) {
        // Returning true lets change animations reuse the existing holder.
        return true;
    }

    @Override
    public boolean animateAdd( RecyclerView.ViewHolder holder ) {
        Point screenSize = StringUtils.getDisplaySize( ( (WindowManager) holder.itemView.getContext()
                .getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay() );
        // For a row at y=200 on a 1920-pixel-tall display, the row starts 2120 pixels lower and
        // animates to translation 0.
        holder.itemView.setTranslationY( holder.itemView.getY() + screenSize.y );
        holder.itemView.animate()
                .translationY( 0 )
                .setInterpolator( new DecelerateInterpolator( 2 ) )
                .setDuration( 1500 )
                .setListener( new AddAnimationListener( this, holder ) )
                .start();
        // False means no pending-animation pass is requested, because the animation is already
        // running.
        return false;
    }
}
