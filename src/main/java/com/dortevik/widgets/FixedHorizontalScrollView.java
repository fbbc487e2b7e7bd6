package com.dortevik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that drops the horizontal centering of its child when the child is wider
 * than the view
 *
 */
public class FixedHorizontalScrollView extends HorizontalScrollView {

   public FixedHorizontalScrollView(Context context) {

      super(context);
   }

   public FixedHorizontalScrollView(Context context,
                                    AttributeSet attrs) {

      super(context, attrs);
   }

   public FixedHorizontalScrollView(Context context,
                                    AttributeSet attrs,
                                    int defStyle) {

      super(context, attrs, defStyle);
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

      // Run the normal operations needed for the on measure
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      // A first child that is not a ViewGroup makes this cast throw; with no child the result is
      // null.
      ViewGroup group = (ViewGroup) getChildAt(0);

      // If there is no child group, return
      if ((group == null) || (getChildCount() <= 0)) {
         return;
      }
      // If the group width is not larger than the view, return
      if (group.getMeasuredWidth() <= getMeasuredWidth()) {
         // A child that fits keeps its gravity; once centering is cleared below, it is not
         // restored if the child later fits.
         return;
      }

      // Get the frame layout parameters for this
      FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) group.getLayoutParams();
      // Mask the gravity parameters for this layout
      layout.gravity &= ~Gravity.CENTER_HORIZONTAL;
      // Set the new layout parameters
      group.setLayoutParams(layout);
   }
}
