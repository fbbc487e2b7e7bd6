package com.dortevik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * An ImageButton that has accessibility improvements for ADA.
 *
 */
public class ImageButtonImprovedAda extends androidx.appcompat.widget.AppCompatImageButton {

   public ImageButtonImprovedAda(Context context) {

      super(context);
   }

   public ImageButtonImprovedAda(Context context,
                                 AttributeSet attrs) {

      super(context, attrs);
   }

   public ImageButtonImprovedAda(Context context,
                                 AttributeSet attrs,
                                 int defStyleAttr) {

      super(context, attrs, defStyleAttr);
   }

   /**
    * This method returns the name of the class by converting it to a button. Always returning the
    * button.class.getName() as an answer.
    *
    * @return CharSequence - The button class name
    */
   @Override
   public CharSequence getAccessibilityClassName() {

      // Accessibility services are told this is a Button, so it is announced as a button whatever
      // image it shows; nothing else differs from AppCompatImageButton.
      return Button.class.getName();
   }
}
