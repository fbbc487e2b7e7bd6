package com.dortevik.widgets.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.ViewCompat;

/**
 * Acts only on a dependency whose layout params hold a BottomSheetBehavior in field a; for any
 * other dependency nothing is changed and false is returned.
 */
public class CollapseBehavior<V extends ViewGroup> extends CoordinatorLayout.Behavior<V> {

    public CollapseBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final V child, final View dependency) {

        if ((dependency.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) &&
            (((CoordinatorLayout.LayoutParams)
                dependency.getLayoutParams()).getBehavior() instanceof BottomSheetBehavior)) {

            final int peekHeight = ((BottomSheetBehavior) ((CoordinatorLayout.LayoutParams)
                dependency.getLayoutParams()).getBehavior()).getPeekHeight();
            int maxpeeksize = peekHeight;
            if (peekHeight < 0) {
                // Falls back to 9/16 of the parent height.
                maxpeeksize = (int) ((parent.getHeight() * 1.0 / 16.0) * 9.0);
            }
            // Only at or below the threshold is ViewCompat.setTranslationY called. With a 1600px parent and a negative
            // peek height the threshold is 900; a dependency top of 1000 passes (1000 - 1600) / 2
            // = -300, using integer division.
            if (dependency.getTop() >= maxpeeksize) {
                ViewCompat.setTranslationY(child,
                    (float) ((dependency.getTop() - parent.getHeight()) / 2));
                return true;
            }
        }
        return false;
    }
}
