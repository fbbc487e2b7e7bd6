/*
 * Slides a child view down as its enclosing CoordinatorLayout, which is itself driven by a
 * BottomSheetBehavior, moves toward its collapsed position. onLayoutChild lays the child out and
 * then calls initTranslation to set the starting offset. onDependentViewChanged calls
 * applyParallax on each dependency change to recompute that offset. Both compute the collapsed
 * offset the same way: the grandparent's height minus the sheet's peek height, with 9/16 of the
 * grandparent height used when the peek height is negative. The child is translated by the share
 * of its own height that matches how far the sheet's top has travelled toward that offset.
 */
package com.dortevik.widgets.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.ViewCompat;

public class ExpandParallaxBehavior<V extends ViewGroup> extends CoordinatorLayout.Behavior {

    public ExpandParallaxBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false and leaves the child untouched unless the parent's own layout params carry a
     * BottomSheetBehavior. The return value tells CoordinatorLayout whether the child moved.
     */
    public boolean applyParallax(final CoordinatorLayout parent, final V child,
                                 final View dependency) {

        if ((parent.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) &&
            (((CoordinatorLayout.LayoutParams)
                parent.getLayoutParams()).getBehavior() instanceof BottomSheetBehavior)) {

            final int peekHeight = ((BottomSheetBehavior) ((CoordinatorLayout.LayoutParams)
                parent.getLayoutParams()).getBehavior()).getPeekHeight();
            int maxpeeksize = peekHeight;
            if (peekHeight < 0) {
                // A negative peek height is replaced by 9/16 of the grandparent height, for
                // example 900 for a 1600px grandparent, which gives a collapsed offset of 700.
                maxpeeksize = (int) (((View) parent.getParent()).getHeight() * 1.0 / 16.0 * 9.0);
            }
            final int height = child.getHeight();

            final float parallax;
            // At or below the collapsed offset (grandparent height minus peek), ViewCompat.setTranslationY receives the
            // child's full height. This happens only while dependency top + child height - child
            // top is positive; otherwise false is returned and nothing changes.
            if (parent.getTop() >= ((View) parent.getParent()).getHeight() - maxpeeksize) {
                if ((dependency.getTop() + child.getHeight() - child.getTop()) > 0) {
                    parallax = (float) height;
                } else {
                    return false;
                }
            } else {
                // Above the collapsed offset, the translation is the sheet top's fraction of that
                // offset times the child height, truncated to int. With a 1600px grandparent, a
                // peek of 400 (offset 1200), a sheet top of 600 and a 300px child, this is 600 /
                // 1200 * 300 = 150.
                parallax = (int) (1.0F * parent.getTop() * 1.0F /
                    (((View) parent.getParent()).getHeight() - maxpeeksize) * height);
            }
            ViewCompat.setTranslationY(child, parallax);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Sets the child's starting translation at layout time, so a sheet that is already collapsed
     * shows the child fully pushed down before any dependency change arrives.
     */
    public boolean initTranslation(final CoordinatorLayout parent, final ViewGroup child) {

        if ((parent.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) &&
            (((CoordinatorLayout.LayoutParams)
                parent.getLayoutParams()).getBehavior() instanceof BottomSheetBehavior)) {
            final int peekHeight = ((BottomSheetBehavior) ((CoordinatorLayout.LayoutParams)
                parent.getLayoutParams()).getBehavior()).getPeekHeight();
            int maxpeeksize = peekHeight;
            if (peekHeight < 0) {
                maxpeeksize = (int) (((View) parent.getParent()).getHeight() * 1.0 / 16.0 * 9.0);
            }
            final int height = child.getHeight();
            // Needs exact equality. The child is pushed down by its own height only when the
            // parent sits precisely at the collapsed offset and ViewCompat.getTranslationY(child) returns 0. That matches
            // the full offset applyParallax uses at that position.
            if (parent.getTop() ==
                    (((View) parent.getParent()).getHeight() - maxpeeksize) &&
                    ViewCompat.getTranslationY(child) == 0.0F) {
                child.setTranslationY(height);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLayoutChild(final CoordinatorLayout parent, final View child, final int layoutDirection) {
        // Lets the CoordinatorLayout place the child first, so the translation set by
        // initTranslation sits on top of that position. Returning true tells CoordinatorLayout
        // that the behavior handled layout.
        parent.onLayoutChild(child, layoutDirection);
        initTranslation(parent, (ViewGroup) child);
        return true;
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {
        // The cast to V is unchecked. The result of applyParallax is passed back so
        // CoordinatorLayout knows whether the child's position changed.
        return applyParallax(parent, (V) child, dependency);
    }
}
