/*
 * Captures one sensor event's type, values and accuracy, together with a timestamp the caller
 * supplies. toList flattens it into the numeric row that the motion scanner stores.
 */
package com.talratia.taz.scanner;

import android.hardware.SensorEvent;

import java.util.ArrayList;
import java.util.List;

public final class SensorSample extends TimestampedValue {

    public final int type;

    public final float[] values;

    public final int accuracy;

    public SensorSample(final int type, final float[] values, final long timestamp, final int accuracy) {
        super(timestamp);
        this.type = type;
        this.values = values;
        this.accuracy = accuracy;
    }

    /**
     * The timestamp argument takes the place of event.timestamp, so the caller can pass a time it
     * has already converted.
     */
    public SensorSample(final SensorEvent event, final long timestamp) {
        super(timestamp);
        type = event.sensor.getType();
        // Copies the event's array, since the platform may reuse it for later events.
        values = event.values.clone();
        accuracy = event.accuracy;
    }

    private float[] getValues() {
        return this.values;
    }

    private int getAccuracy() {
        return this.accuracy;
    }

    public final int getType() {
        return type;
    }

    /**
     * Expects at least three values and keeps only the first three. A four-value event yields [v0,
     * v1, v2, timestamp], leaving out accuracy and type.
     */
    public final List<Number> toList() {
        final List<Number> sensorSample = new ArrayList<Number>();
        sensorSample.add(this.values[0]);
        sensorSample.add(this.values[1]);
        sensorSample.add(this.values[2]);
        sensorSample.add(this.timestamp);
        return sensorSample;
    }
}
