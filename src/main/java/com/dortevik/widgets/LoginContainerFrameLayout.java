/*
 * Narrows the width offered to its children to a share of the incoming width, bounded in dp.
 * widthPercent, minWidthDp and maxWidthDp must all be set through their setters before the first
 * measure.
 */
package com.dortevik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.res.Analytics;

public class LoginContainerFrameLayout extends FrameLayout {

   public double widthPercent = Double.NaN;
   public int minWidthDp = -1;
   public int maxWidthDp = -1;

   public LoginContainerFrameLayout(Context context) {

      super(context);
   }

   public LoginContainerFrameLayout(Context context,
                                    AttributeSet attrs) {

      super(context, attrs);
   }

   public LoginContainerFrameLayout(Context context,
                                    AttributeSet attrs,
                                    int defStyleAttr) {

      super(context, attrs, defStyleAttr);
   }

   public LoginContainerFrameLayout(Context context,
                                    AttributeSet attrs,
                                    int defStyleAttr,
                                    int defStyleRes) {

      super(context, attrs, defStyleAttr, defStyleRes);
   }

   @Override
   public void onMeasure(int widthMeasureSpec,
                         int heightMeasureSpec) {

      // NaN and -1 mark values that have not been set.
      if (Double.isNaN(widthPercent) || minWidthDp < 0 || maxWidthDp < 0) {
         throw new IllegalStateException("must set percent width, minimum width, and maximum width");
      }

      int widthPixels = View.MeasureSpec.getSize(widthMeasureSpec);
      double bestWidth = widthPixels * widthPercent;

      // The maximum is applied before the minimum, so the minimum wins when it is larger. With a
      // 1000 px spec and widthPercent 0.8, the width is 800; if the maximum converts to 600 px and
      // the minimum to 300 px, 600 is used.
      bestWidth = Math.min(bestWidth, Analytics.dpToPx(maxWidthDp));
      bestWidth = Math.max(bestWidth, Analytics.dpToPx(minWidthDp));

      int best = (int) Math.round(bestWidth);
      // Only the size changes; the incoming mode is kept, so an EXACTLY parent still gets an exact
      // width.
      widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(best, View.MeasureSpec.getMode(widthMeasureSpec));

      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   public void setMaxWidthDp(int maxWidthDp) {

      this.maxWidthDp = maxWidthDp;
   }

   public void setMinWidthDp(int minWidthDp) {

      this.minWidthDp = minWidthDp;
   }

   public void setWidthPercent(double percent) {

      widthPercent = percent;
   }
}
