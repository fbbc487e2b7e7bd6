/*
 * Animation listener that tells the item animator when a row's add animation has ended, so
 * RecyclerView can finish its bookkeeping for that holder.
 */
package app.template.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener that reports when the add animation has finished
 */
public class AddAnimatorListener extends AnimatorListenerAdapter
{
    public final RecyclerView.ViewHolder    holder;
    public final TemplateItemAnimator       animator;

    public AddAnimatorListener( TemplateItemAnimator animator, RecyclerView.ViewHolder holder )
    {
        this.animator = animator;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd( Animator animation )
    {
        animator.dispatchAddFinished( holder );
    }
}
