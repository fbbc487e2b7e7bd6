/*
 * Holds both the drawing state and the touch handling of a list's section index, driven by a
 * main-thread Handler. setState cancels any pending frame before scheduling, so only one animation
 * chain runs at a time. A touch on the track keeps the index shown and jumps the list through the
 * adapter's SectionIndexer. Releasing the touch restarts the one-second wait before the fade out.
 */
package app.core.ui;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * State of the section index drawn along the right edge of an indexable list. Touching the index
 * jumps the list to the touched section. The list draws the index from these fields.
 * States: 0 hidden, 1 fading in, 2 shown, 3 fading out.
 */
public class FastScroller {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWING = 1;
    public static final int STATE_SHOWN = 2;
    public static final int STATE_HIDING = 3;

    public final ListView listView;
    public final float density;
    public final float scaledDensity;
    /**
     * Sizes are given in dp and turned into pixels; at density 2 the thumb is 40 px.
     */
    public final float thumbSize;
    public final float thumbPadding;
    public final float thumbOffset;

    public int state = STATE_HIDDEN;
    public float progress;
    public int viewWidth;
    public int viewHeight;
    public RectF trackBounds = new RectF();
    public SectionIndexer indexer;
    public String[] sections;
    public int sectionIndex = -1;
    public boolean indexing;
    public long fadeStart;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable animation = new Runnable() {
        @Override
        public void run() {
            // The fraction of the 200 ms fade that has passed; at 100 ms it is 0.5.
            float elapsed = Math.min(1f, (System.currentTimeMillis() - fadeStart) / 200f);
            if (state == STATE_SHOWING) {
                progress = elapsed;
                if (elapsed >= 1f) {
                    setState(STATE_SHOWN);
                    return;
                }
            } else if (state == STATE_HIDING) {
                progress = 1f - elapsed;
                if (elapsed >= 1f) {
                    setState(STATE_HIDDEN);
                    return;
                }
            } else if (state == STATE_SHOWN) {
                // Runs only from the delayed post in setState, so the index starts fading out once
                // the one-second wait ends.
                setState(STATE_HIDING);
                return;
            } else {
                return;
            }
            listView.invalidate();
            // About 10 ms per frame until the fade completes.
            handler.postDelayed(this, 10);
        }
    };

    public FastScroller(Context context, ListView listView) {
        this.listView = listView;
        this.density = context.getResources().getDisplayMetrics().density;
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.thumbSize = 20 * density;
        this.thumbPadding = 5 * density;
        this.thumbOffset = 10 * density;
        // The adapter is read only here, so one set later gets no index. Its getSections must
        // return a String[], or the cast throws.
        if (listView.getAdapter() instanceof SectionIndexer) {
            indexer = (SectionIndexer) listView.getAdapter();
            sections = (String[]) indexer.getSections();
        }
    }

    public void setState(int newState) {
        // Values outside 0 to 3 are ignored.
        if (newState < STATE_HIDDEN || newState > STATE_HIDING) {
            return;
        }
        state = newState;
        handler.removeCallbacks(animation);
        switch (state) {
            case STATE_HIDDEN:
                progress = 0;
                break;
            case STATE_SHOWING:
            case STATE_HIDING:
                fadeStart = System.currentTimeMillis();
                handler.post(animation);
                break;
            case STATE_SHOWN:
                progress = 1;
                // Stays on screen for a second after the last use.
                handler.postDelayed(animation, 1000);
                break;
        }
        listView.invalidate();
    }

    /**
     * @return true when the event touched the index and was used here
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (state != STATE_HIDDEN && trackBounds.contains(event.getX(), event.getY())) {
                    setState(STATE_SHOWN);
                    // Cancels the hide that setState just scheduled, so the index stays up while
                    // dragging.
                    handler.removeCallbacks(animation);
                    indexing = true;
                    scrollTo(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (indexing) {
                    if (trackBounds.contains(event.getX(), event.getY())) {
                        scrollTo(event.getY());
                    }
                    // Moves outside the track are still consumed during a drag, but they don't
                    // scroll.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (indexing) {
                    indexing = false;
                    sectionIndex = -1;
                    setState(STATE_SHOWN);
                    return true;
                }
                break;
        }
        return false;
    }

    public void scrollTo(float y) {
        if (sections == null || sections.length == 0) {
            return;
        }
        // The padding is taken off both ends of the track. With a track from 0 to 220, padding 10
        // and 10 sections, each section is 20 tall, and y = 75 gives (75 − 10) / 20 = 3.25, so
        // section 3.
        float sectionHeight = (trackBounds.height() - 2 * thumbPadding) / sections.length;
        int index = (int) ((y - trackBounds.top - thumbPadding) / sectionHeight);
        // Clamps touches above or below the track to the first or last section.
        sectionIndex = Math.max(0, Math.min(sections.length - 1, index));
        listView.setSelection(indexer.getPositionForSection(sectionIndex));
        listView.invalidate();
    }
}
