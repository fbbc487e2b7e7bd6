package app.template.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator for the template
 */
public class TemplateItemAnimator extends DefaultItemAnimator
{
    /**
     * Change animations always reuse the existing holder instead of animating a copy.
     */
    @Override
    public boolean canReuseUpdatedViewHolder( @NonNull RecyclerView.ViewHolder viewHolder )
    {
        // Re-use all the time
        return true;
    }

    @Override
    public boolean animateAdd( RecyclerView.ViewHolder holder )
    {
        // Slide new items in from below the screen
        Point displaySize = new Point();
        ( (WindowManager) holder.itemView.getContext().getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getSize( displaySize );
        // Starting one full display height down puts the row below any visible position.
        int screenHeight = displaySize.y;

        // View starts below the visible screen area
        holder.itemView.setTranslationY( screenHeight );

        // ... then move it up into its original position
        holder.itemView.animate()
                .translationY( 0 )
                .setInterpolator( new DecelerateInterpolator( 3.f ) )
                .setDuration( 1500 )
                .setListener( new AddAnimatorListener( this, holder ) )
                .start();

        // False means no pending work for runPendingAnimations. The animation has already started,
        // and its end is reported by the listener.
        return false;
    }
}
