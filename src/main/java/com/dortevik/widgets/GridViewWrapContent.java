package com.dortevik.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Extends the grid view so that it sizes itself to wrap its content
 *
 */
public class GridViewWrapContent extends GridView {

   //========================================================================================================
   // CONSTRUCTORS
   //========================================================================================================

   /**
    * Constructor for the object
    *
    * @param context - Actual context of the object
    */
   public GridViewWrapContent(Context context) {

      super(context);
   }

   /**
    * Constructor for the object
    *
    * @param context - Actual context of the object
    * @param attrs   - Set of attributes for the object
    */
   public GridViewWrapContent(Context context,
                              AttributeSet attrs) {

      super(context, attrs);
   }

   //========================================================================================================
   // VIEW METHODS
   //========================================================================================================

   /**
    * Handles the measurement of the view
    *
    * @param widthMeasureSpec  - The width of the adjustment
    * @param heightMeasureSpec - The height of the adjustment
    */
   @SuppressLint("SwitchIntDef")
   @Override
   public void onMeasure(int widthMeasureSpec,
                         int heightMeasureSpec) {

      // The values below read the measurement super made, so this call must come first.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      // Obtain the number of columns from this grid view
      int columns = getNumColumns();

      // Switch on the mode type
      switch (View.MeasureSpec.getMode(widthMeasureSpec)) {
         // Only widths not fixed by the parent are narrowed; EXACTLY keeps the width super
         // measured.
         case View.MeasureSpec.AT_MOST:
         case View.MeasureSpec.UNSPECIFIED:
            // Example: column width 100, spacing 10 and 3 columns need 3 * 110 - 10 = 320 pixels
            // plus list padding.
            int columnWidth = getColumnWidth();
            // Spacing in this grid view
            int horizontalSpace = getHorizontalSpacing();
            // Calculate the needed width of the view
            int width = ((columnWidth + horizontalSpace) * columns) - horizontalSpace;
            // Measured width for the view
            int newWidth = width + getListPaddingLeft() + getListPaddingRight();
            // Check the current width of the view
            if (getMeasuredWidth() > newWidth) {
               // Set the new width of the view
               setMeasuredDimension(newWidth, getMeasuredHeight());
            }
            // The width is only ever reduced, never widened beyond what super measured.
            break;
         default:
            // Do nothing, we can assume we are already set
      }

      // Check if the height has been set by the layout
      if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
         // Rounds up, so 7 items in 3 columns give 3 rows; unlike the width, the height may grow
         // or shrink.
         int rows = (getCount() + columns - 1) / columns;
         // Under UNSPECIFIED, super measures one row plus padding and fading edges; remove those.
         int itemHeight = getMeasuredHeight() - getListPaddingTop() - getListPaddingBottom()
               - 2 * getVerticalFadingEdgeLength();
         // Example: rows 50 high with spacing 8 over 3 rows give 3 * 58 - 8 = 166, before padding
         // and the two fading edges.
         int verticalSpace = getVerticalSpacing();
         // Calculate the needed height of the view
         int height = ((itemHeight + verticalSpace) * rows) - verticalSpace;
         // Measured height for the view
         int newHeight = height + getListPaddingTop() + getListPaddingBottom();
         // Include the fading edges
         newHeight += 2 * getVerticalFadingEdgeLength();
         // Check the current height of the view
         if (getMeasuredHeight() != newHeight) {
            // Set the new height of the view
            setMeasuredDimension(getMeasuredWidth(), newHeight);
         }
      }
   }

   /**
    * Updates the on click listener for this view
    *
    * @param onItemClickListener - Object containing the item click listener
    */
   @Override
   public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {

      // Only delegates to GridView.
      super.setOnItemClickListener(onItemClickListener);
   }
}
