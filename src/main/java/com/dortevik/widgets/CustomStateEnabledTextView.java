package com.dortevik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomStateEnabledTextView extends AppCompatTextView {

   //========================================================================================================
   // VARIABLES
   //========================================================================================================

   /**
    * Stores the custom state to the view
    */
   public int[] customState;

   //========================================================================================================
   // CONSTRUCTORS
   //========================================================================================================

   public CustomStateEnabledTextView(Context context) {

      super(context);
   }

   public CustomStateEnabledTextView(Context context,
                                     AttributeSet attrs) {

      super(context, attrs);
   }

   public CustomStateEnabledTextView(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr) {

      super(context, attrs, defStyleAttr);
   }

   //========================================================================================================
   // GETTERS / SETTERS
   //========================================================================================================

   /**
    * Obtains the view state
    *
    * @return int[] - The custom state array
    */
   public int[] getCustomState() {

      return customState;
   }

   /**
    * Creates a list of drawable states for the view
    *
    * @param extraSpace - Space to extend the list
    * @return int[] - The drawable state array
    */
   @Override
   public int[] onCreateDrawableState(int extraSpace) {

      int[] originalState = getCustomState();

      // With no custom state the default drawable state is returned unchanged.
      if (originalState == null || originalState.length == 0) {
         return super.onCreateDrawableState(extraSpace);
      }

      // Extra slots are reserved for the custom states; with extraSpace 0 and two custom states,
      // super leaves two free slots at the end.
      int[] newState = super.onCreateDrawableState(extraSpace + originalState.length);

      // mergeDrawableStates writes into those free slots and throws if there are too few, which is
      // why the length was added above.
      TextView.mergeDrawableStates(newState, originalState);

      return newState;
   }

   /**
    * Stores the current view state
    *
    * @param value - Sets the state
    */
   public void setCustomState(int[] value) {

      // The array is stored, not copied, and the drawable state is not refreshed here; the new
      // state applies only once refreshDrawableState runs.
      customState = value;
   }
}
