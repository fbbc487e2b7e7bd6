/*
 * Keeps registered child views touchable while the start drawer is open. Ids are added with
 * setInterceptTouchEventChildId, and onInterceptTouchEvent checks whether the touch lands inside
 * any of those views; if so it returns false so the touch reaches the child, and otherwise
 * DrawerLayout decides.
 */
package com.dortevik.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {

   /**
    * Ids are appended as given, so a duplicate is checked twice; an id of zero or less is skipped.
    */
   public final java.util.ArrayList<Integer> interceptChildIds = new java.util.ArrayList<Integer>();

   public CustomDrawerLayout(Context context) {

      super(context);
   }

   public CustomDrawerLayout(Context context, AttributeSet attrs) {

      super(context, attrs);
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {

      if (isDrawerOpen(Gravity.START) == true) {
         // While the start drawer is shown, let touches on the registered children through
         for (int id : interceptChildIds) {
            if (id > 0) {
               View view = findViewById(id);
               if (view != null) {
                  Rect r = new Rect();
                  view.getDrawingRect(r);
                  // The view's bounds are moved into this layout's coordinates, as the event's are.
                  offsetDescendantRectToMyCoords(view, r);
                  if (r.contains((int) event.getX(), (int) event.getY()) == true) {
                     return false;
                  }
               }
            }
         }
      }

      boolean result = false;
      // An exception thrown by the drawer's own check is swallowed, and the event is then reported
      // as not intercepted.
      try {
         result = super.onInterceptTouchEvent(event) ;
      }
      catch (Exception e) {
         // Ignore
      }
      return result;
   }

   public void setInterceptTouchEventChildId(int id) {

      interceptChildIds.add(id);
   }
}
