/*
 * Immutable record of one touch sample, built either from raw values or from a MotionEvent. toList
 * flattens it for JSON storage in the order x, y, pressure, size, timestamp; action and downTime
 * are kept but left out of that list.
 */
package com.talratia.taz.scanner;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public final class TouchEvent extends TimestampedValue {
    public final int action;
    public final long downTime;
    public final float pressure;
    public final float size;
    public final float x;
    public final float y;

    public TouchEvent(int action, float x, float y, long date, long downTime, float pressure, float size) {
        super(date);
        this.action = action;
        this.x = x;
        this.y = y;
        this.downTime = downTime;
        this.pressure = pressure;
        this.size = size;
    }

    public TouchEvent(MotionEvent event) {
        // MotionEvent event and down times use the SystemClock.uptimeMillis time base, so the
        // timestamp follows that clock.
        super(event.getEventTime());
        this.action = event.getAction();
        this.x = event.getX();
        this.y = event.getY();
        this.pressure = event.getPressure();
        this.size = event.getSize();
        this.downTime = event.getDownTime();
    }

    private int getAction() {
        return this.action;
    }

    private float getX() {
        return this.x;
    }

    private float getY() {
        return this.y;
    }

    private long getDownTime() {
        return this.downTime;
    }

    private float getPressure() {
        return this.pressure;
    }

    private float getSize() {
        return this.size;
    }

    /**
     * TouchScanner appends this list to its swipe arrays, so consumers rely on this order.
     */
    public final List<Number> toList() {
        List<Number> sample = new ArrayList<>();
        sample.add(Float.valueOf(this.x));
        sample.add(Float.valueOf(this.y));
        sample.add(Float.valueOf(this.pressure));
        sample.add(Float.valueOf(this.size));
        sample.add(Long.valueOf(this.timestamp));
        return sample;
    }
}
