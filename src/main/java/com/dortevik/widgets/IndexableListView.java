/*
 * A ListView that draws its own fast-scroll section index through a FastScroller.
 * setFastScrollEnabled creates or drops the scroller, setAdapter copies its sections from a
 * SectionIndexer adapter, onSizeChanged sets its track bounds, draw paints the track, the current
 * section and the letter column, and onTouchEvent lets the scroller handle a touch first and shows
 * it on a fling. The scroller must exist before setAdapter is called, or its sections stay unset.
 */
package com.dortevik.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import app.core.ui.FastScroller;

/**
 * ListView that draws its own section index for basic fast scrolling.
 */
@Deprecated
public class IndexableListView extends ListView {

   public IndexableListView(Context context) {

      super(context);
   }

   public IndexableListView(Context context,
                            AttributeSet attrs) {

      super(context, attrs);
   }

   public IndexableListView(Context context,
                            AttributeSet attrs,
                            int defStyle) {

      super(context, attrs, defStyle);
   }

   /**
    * fastScrollEnabled is this view's own flag and is returned by isFastScrollEnabled in place of
    * the ListView one.
    */
   public boolean fastScrollEnabled = false;
   public FastScroller fastScroller = null;
   public GestureDetector gestureDetector = null;

   @Override
   public void onSizeChanged(int w,
                             int h,
                             int oldw,
                             int oldh) {

      super.onSizeChanged(w, h, oldw, oldh);
      // The track runs down the right edge, inset by thumbPadding. For w=1080, h=1920,
      // thumbPadding=10 and thumbSize=40 it spans left 1030, right 1070, top 10 and bottom 1910.
      if (fastScroller != null) {
         fastScroller.viewWidth = w;
         fastScroller.viewHeight = h;
         float padding = fastScroller.thumbPadding;
         float left = w - padding - fastScroller.thumbSize;
         float right = w - padding;
         fastScroller.trackBounds = new RectF(left, padding, right, h - padding);
      }
   }

   @Override
   public void draw(Canvas canvas) {

      super.draw(canvas);
      // Nothing is drawn while the scroller is hidden
      if ((fastScroller != null) && (fastScroller.state != FastScroller.STATE_HIDDEN)) {
         Paint paint = new Paint();
         paint.setColor(Color.BLACK);
         // The track's alpha follows the scroller's progress, so a progress of 0.5 gives alpha 32
         // out of 64.
         paint.setAlpha((int) (64 * fastScroller.progress));
         paint.setAntiAlias(true);
         canvas.drawRoundRect(fastScroller.trackBounds, 5 * fastScroller.density, 5 * fastScroller.density, paint);
         if ((fastScroller.sections != null) && (fastScroller.sections.length > 0)) {
            // The central box is drawn only while sectionIndex is not negative.
            if (fastScroller.sectionIndex >= 0) {
               Paint centralPaint = new Paint();
               centralPaint.setColor(Color.BLACK);
               centralPaint.setAlpha(96);
               centralPaint.setAntiAlias(true);
               centralPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
               Paint textPaint = new Paint();
               textPaint.setColor(Color.WHITE);
               textPaint.setAntiAlias(true);
               textPaint.setTextSize(50 * fastScroller.scaledDensity);
               float textWidth = textPaint.measureText(fastScroller.sections[fastScroller.sectionIndex]);
               // The box is a square whose side is the text's line height plus twice thumbOffset.
               float padding = textPaint.descent() - textPaint.ascent() + 2 * fastScroller.thumbOffset;
               // The square is centered in the view: its left edge is (viewWidth - side) / 2 and
               // it extends one side length from there.
               RectF centralBox = new RectF((fastScroller.viewWidth - padding) / 2, (fastScroller.viewHeight - padding) / 2, (fastScroller.viewWidth - padding) / 2 + padding, (fastScroller.viewHeight - padding) / 2 + padding);
               canvas.drawRoundRect(centralBox, 5 * fastScroller.density, 5 * fastScroller.density, centralPaint);
               // The label is centered across the box, and its baseline sits thumbOffset below the
               // box's top plus the ascent.
               canvas.drawText(fastScroller.sections[fastScroller.sectionIndex], centralBox.left + (padding - textWidth) / 2 - 1, centralBox.top + fastScroller.thumbOffset - textPaint.ascent() + 1, textPaint);
            }
            Paint listPaint = new Paint();
            listPaint.setColor(Color.WHITE);
            listPaint.setAlpha((int) (255 * fastScroller.progress));
            listPaint.setAntiAlias(true);
            listPaint.setTextSize(12 * fastScroller.scaledDensity);
            // The track height minus both paddings is split evenly among the sections. A 1900 px
            // track with padding 10 and 26 sections gives about 72.3 px for each.
            float sectionHeight = (fastScroller.trackBounds.height() - 2 * fastScroller.thumbPadding) / fastScroller.sections.length;
            float paddingTop = (sectionHeight - (listPaint.descent() - listPaint.ascent())) / 2;
            for (int i = 0; i < fastScroller.sections.length; i++) {
               // Each label is centered within the thumb width and placed one sectionHeight below
               // the previous one.
               float paddingLeft = (fastScroller.thumbSize - listPaint.measureText(fastScroller.sections[i])) / 2;
               canvas.drawText(fastScroller.sections[i], paddingLeft + fastScroller.trackBounds.left, paddingTop + fastScroller.trackBounds.top + fastScroller.thumbPadding + i * sectionHeight - listPaint.ascent(), listPaint);
            }
         }
      }
   }

   @Override
   public void setAdapter(ListAdapter adapter) {

      super.setAdapter(adapter);
      // Sections are loaded only if a scroller already exists, so fast scrolling has to be enabled
      // before the adapter is set.
      if (fastScroller != null && adapter instanceof SectionIndexer) {
         fastScroller.indexer = (SectionIndexer) adapter;
         // The cast requires getSections to return an actual String array.
         fastScroller.sections = (String[]) fastScroller.indexer.getSections();
      }
   }

   @Override
   public boolean isFastScrollEnabled() {

      return fastScrollEnabled;
   }

   @Override
   public void setFastScrollEnabled(boolean enabled) {

      fastScrollEnabled = enabled;
      if (fastScrollEnabled) {
         // Enabling twice keeps the existing scroller.
         if (fastScroller != null) {
            return;
         }
         fastScroller = new FastScroller(getContext(), this);
      }
      else {
         if (fastScroller == null) {
            return;
         }
         // A shown scroller is set to start hiding before this view drops its reference to it.
         if (fastScroller.state == FastScroller.STATE_SHOWN) {
            fastScroller.setState(FastScroller.STATE_HIDING);
         }
         fastScroller = null;
      }
   }

   // If fast scroll is enabled, then listen for the fling gesture
   @Override
   public boolean onTouchEvent(MotionEvent event) {

      if (fastScroller != null) {
         // A touch the scroller consumes never reaches the list's scrolling.
         if (fastScroller.onTouchEvent(event)) {
            return true;
         }
      }

      if (gestureDetector == null) {
         // The detector is created on the first touch and reused afterwards.
         gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

               if (fastScroller != null) {
                  // A fling moves a hidden scroller into its showing state.
                  if (fastScroller.state == FastScroller.STATE_HIDDEN) {
                     fastScroller.setState(FastScroller.STATE_SHOWING);
                  }
                  else if (fastScroller.state == FastScroller.STATE_HIDING) {
                     fastScroller.setState(FastScroller.STATE_HIDING);
                  }
               }

               return super.onFling(e1, e2, velocityX, velocityY);
            }
         });
      }
      // The detector's result is ignored, so the list still handles every touch the scroller did
      // not consume.
      gestureDetector.onTouchEvent(event);

      return super.onTouchEvent(event);
   }
}
