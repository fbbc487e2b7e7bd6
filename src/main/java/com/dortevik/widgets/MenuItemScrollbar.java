package com.dortevik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.shortcuts.AmountComparator;
import app.shortcuts.MenuButton;
import app.ui.LabelledImageButton;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Specialized horizontal scrollbar
 *
 */
public class MenuItemScrollbar extends LinearLayout {

   //========================================================================================================
   // CONSTRUCTORS
   //========================================================================================================

   public MenuItemScrollbar(Context context) {

      super(context);
   }

   public MenuItemScrollbar(Context context,
                            AttributeSet attrs) {

      super(context, attrs);
   }

   public MenuItemScrollbar(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {

      super(context, attrs, defStyleAttr);
   }

   //========================================================================================================
   // LAYOUT METHODS
   //========================================================================================================

   /**
    * Populates the items for the menu scrollbar
    *
    * @param conditions        - The conditions for the menu items
    * @param onConditionPicked - Object to handle on condition click
    */
   public void populateItems(final MenuButton[] conditions,
                             final Action1<MenuButton> onConditionPicked) {

      final DrawableLoader loader = new DrawableLoader();
      // Each call rebuilds the bar from scratch.
      removeAllViews();
      ResourceProvider provider = ResourceProvider.instance;

      List<MenuButton> satisfiedConditions = new ArrayList<>();
      // Only satisfied conditions get a button; a null array or element throws here.
      for (MenuButton condition : conditions) {
         if (condition.isSatisfied()) {
            satisfiedConditions.add(condition);
         }
      }

      // Buttons are added in the order this comparator gives.
      Collections.sort(satisfiedConditions, new AmountComparator());
      // Add the condition then set the loaded drawable
      for (final MenuButton condition : satisfiedConditions) {
         final LabelledImageButton button = new LabelledImageButton(getContext());
         // Default label color, replaced below when a label text exists.
         button.setLabelTextColor(ResourceProvider.instance.getColor(R.string.alias_mainoptionsmenu_buttonlabelcolor_txt));
         // The viewId becomes the view id, so two conditions with the same viewId share an id.
         button.setId(condition.viewId);
         button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

               // Each listener captures its own condition.
               onConditionPicked.call(condition);
            }
         });
         // One loader serves every button; each icon is looked up by condition id.
         loader.loadDrawableById(button.getIcon(), (drawable, view) -> button.setIconImage(drawable), condition.imageResId);

         // The label text is the string for condition.labelResId; without one the
         // button has no label and keeps the default color.
         if (provider.getText(condition.labelResId) != null) {
            button.setLabelText(provider.getText(condition.labelResId));
            button.setLabelTextColor(provider.getColor(R.string.alias_mainoptionsmenu_buttonscrolllabelcolor_txt));
         }
         addView(button);
      }
   }
}
