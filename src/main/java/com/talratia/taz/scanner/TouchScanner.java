/*
 * Records touch swipes in the current activity by wrapping each view's touch listener. onStart
 * sets active, re-registers the ActivityTracker lifecycle callbacks and calls onComplete.
 * onComplete hooks every view under the activity's root and adds a global layout listener that
 * hooks again after layout passes. Each wrapper passes events to processTouch, which groups
 * samples into pendingSwipes keyed by down time and moves a group to swipes when the touch ends.
 * onStop clears active, detaches the callbacks and the layout listener, and stores the finished
 * swipes as the Swipes attribute before flushing.
 */
package com.talratia.taz.scanner;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talratia.device.Log2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class TouchScanner extends AttributeScanner implements ScanCallback {
    public static String scannerName = "TouchScanner";
    /**
     * Gates recording only; wrappers stay installed and keep forwarding events while false.
     */
    public boolean active;
    public ScannerContext context = null;
    public ActivityTracker lifecycleCallbacks;
    /**
     * Event time of the last processed event; an event with the same time is skipped.
     */
    public long lastEventTime = -1;
    /**
     * lastEvent, lastViewName, lastEventString and trackedView together identify the last event
     * seen by any wrapper, for duplicate detection.
     */
    public MotionEvent lastEvent = null;
    public String lastViewName = "";
    public String lastEventString = "";
    public View trackedView = null;
    /**
     * Down time of the touch in progress, and -1 after the touch ends.
     */
    public long touchDownTime;
    /**
     * Unfinished swipes: each key is a down time and each value an array of sample lists.
     */
    public Map<Long, JSONArray> pendingSwipes = new HashMap();
    public JSONArray swipes = new JSONArray();
    private View layoutView = null;
    /**
     * The view and listener are kept as a pair so removeLayoutListener can detach exactly the
     * listener it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    public TouchScanner(ScannerContext contextInst, ScanManager manager) {
        this.context = contextInst;
        this.lifecycleCallbacks = new ActivityTracker(this.context, manager);
    }

    @Override
    public final void onComplete() {
        // Removing the previous layout listener first keeps at most one attached, even when
        // onComplete is called repeatedly.
        removeLayoutListener();
        View mainView = this.context.getActivityView();
        if (mainView == null) {
            Log2.logVerbose("view content is null");
            return;
        }
        // Hooking starts from the root of the view returned by getActivityView, so the whole
        // window hierarchy is covered.
        hookTouchListeners(mainView.getRootView());
        final ViewTreeObserver vtvo = mainView.getViewTreeObserver();
        if (vtvo.isAlive()) {
            // Re-hook after layout changes so that newly added views are tracked too.
            this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    Log2.logDebug("onPreDraw");
                    View mainView2 = TouchScanner.this.context.getActivityView();
                    if (mainView2 != null) {
                        TouchScanner.this.hookTouchListeners(mainView2.getRootView());
                    }
                }
            };
            this.layoutView = mainView;
            vtvo.addOnGlobalLayoutListener(this.layoutListener);
        }
    }

    private void removeLayoutListener() {
        if (this.layoutView != null && this.layoutListener != null) {
            ViewTreeObserver observer = this.layoutView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(this.layoutListener);
            }
        }
        this.layoutView = null;
        this.layoutListener = null;
    }

    // Replaces the touch listener of the view and all its children with a wrapper that
    // records the events and then forwards them to the original listener.
    public final void hookTouchListeners(View view) {
        try {
            Class<?> cls = view.getClass();
            // Walks up the class chain to the class named View, where getListenerInfo is declared,
            // since getDeclaredMethod does not search superclasses.
            while (!cls.getSimpleName().equals("View")) {
                cls = cls.getSuperclass();
            }
            Method getListenerInfo = cls.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            // When getListenerInfo returns null the view keeps its listener, but its children are
            // still walked below.
            if (listenerInfo != null) {
                Field mOnTouchField = listenerInfo.getClass().getDeclaredField("mOnTouchListener");
                mOnTouchField.setAccessible(true);
                View.OnTouchListener originalListener = (View.OnTouchListener) mOnTouchField.get(listenerInfo);
                if (originalListener != null) {
                    TouchListenerWrapper listener = null;
                    // Wrapping the inner listener of an existing wrapper, instead of the wrapper
                    // itself, keeps repeated hooking from nesting wrappers.
                    if (originalListener.getClass() != TouchListenerWrapper.class) {
                        listener = new TouchListenerWrapper(originalListener);
                    } else {
                        TouchListenerWrapper orginalWrapper = (TouchListenerWrapper) originalListener;
                        listener = new TouchListenerWrapper(orginalWrapper.wrappedListener);
                    }
                    view.setOnTouchListener(listener);
                } else {
                    // Views without a listener still get a wrapper so their touches are recorded;
                    // it returns false, leaving the event unconsumed.
                    view.setOnTouchListener(new TouchListenerWrapper(null));
                }
            }
            // Children are hooked recursively; a reflection failure inside one child's call skips
            // only that child's subtree, since each call catches its own exceptions.
            if (view instanceof ViewGroup) {
                ViewGroup vGroup = (ViewGroup) view;
                int childCount = vGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    hookTouchListeners(vGroup.getChildAt(i));
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getName() {
        return scannerName;
    }

    @Override
    public final void onStart() {
        this.active = true;
        Application application = this.context.getApplication();
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
            application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        } else {
            Log2.logVerbose("putAttribute: Failure to get application - touch events will not be caught");
        }
        onComplete();
    }

    @Override
    public final void onStop() {
        this.active = false;
        Application application = this.context.getApplication();
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
        removeLayoutListener();
        // Only finished swipes are stored; groups still in pendingSwipes stay there.
        super.putAttribute("Swipes", this.swipes);
        flush();
        // A fresh array after flushing makes the next scan start with no swipes.
        this.swipes = new JSONArray();
    }

    public class TouchListenerWrapper implements View.OnTouchListener {
        public View.OnTouchListener wrappedListener = null;

        public TouchListenerWrapper(View.OnTouchListener orignal) {
            this.wrappedListener = orignal;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            String newViewName = view.toString();
            String newEventString = motionEvent.toString();
            // The same event may be dispatched to several wrappers; handle it only once.
            if (view == TouchScanner.this.trackedView && motionEvent == TouchScanner.this.lastEvent && newViewName.equals(TouchScanner.this.lastViewName) && newEventString.equals(TouchScanner.this.lastEventString)) {
                // A repeat also skips the wrapped listener and reports the event as not consumed.
                return false;
            }
            TouchScanner.this.trackedView = view;
            TouchScanner.this.lastEvent = motionEvent;
            TouchScanner.this.lastViewName = newViewName;
            TouchScanner.this.lastEventString = newEventString;
            if (TouchScanner.this.active) {
                TouchScanner.this.processTouch(motionEvent);
            }
            if (this.wrappedListener != null) {
                // Returning the wrapped listener's result keeps the view's original consume
                // behaviour.
                return this.wrappedListener.onTouch(view, motionEvent);
            }
            return false;
        }
    }

    // Groups samples into swipes keyed by the time of the ACTION_DOWN event.
    private void processTouch(MotionEvent event) {
        long eventTime = event.getEventTime();
        if (this.lastEventTime != eventTime) {
            this.lastEventTime = eventTime;
            switch (event.getAction()) {
                case 0:
                    // Example: a down at 1000 starts group 1000 with one sample, a move at 1016
                    // adds a second, and an up at 1040 adds a third and moves the group into
                    // swipes.
                    long downTime = eventTime;
                    this.touchDownTime = downTime;
                    recordSample(event, downTime);
                    return;
                case 1:
                case 3:
                    long pendingDownTime = this.touchDownTime;
                    if (this.pendingSwipes.containsKey(Long.valueOf(pendingDownTime))) {
                        recordSample(event, pendingDownTime);
                        this.swipes.put(this.pendingSwipes.get(Long.valueOf(pendingDownTime)));
                        this.pendingSwipes.remove(Long.valueOf(pendingDownTime));
                    }
                    // Reset even when no group was found, so later moves are not attached to the
                    // finished touch.
                    this.touchDownTime = -1;
                    return;
                case 2:
                    // Moves with more than one pointer are ignored, so multi-touch gestures add no
                    // samples.
                    if (event.getPointerCount() == 1) {
                        long moveDownTime = this.touchDownTime;
                        recordSample(event, moveDownTime);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private void flushPending(long eventTime, MotionEvent event) {
        if (this.pendingSwipes.containsKey(Long.valueOf(eventTime))) {
            recordSample(event, eventTime);
            this.swipes.put(this.pendingSwipes.get(Long.valueOf(eventTime)));
            this.pendingSwipes.remove(Long.valueOf(eventTime));
        }
    }

    private synchronized void recordSample(MotionEvent event, long downTime) {
        List<Number> sample = new TouchEvent(event).toList();
        // Adds the sample to the group for downTime, or starts a new group when none exists.
        if (this.pendingSwipes.containsKey(Long.valueOf(downTime))) {
            this.pendingSwipes.get(Long.valueOf(downTime)).put(sample);
        } else {
            JSONArray pending = new JSONArray();
            pending.put(sample);
            this.pendingSwipes.put(Long.valueOf(downTime), pending);
        }
    }
}
