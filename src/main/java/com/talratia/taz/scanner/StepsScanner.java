/*
 * Reports the steps counted since the first step-counter reading. The sensor is looked up once in
 * the constructor, so isAvailable, onStart and onStop all depend on it. onStart registers this
 * object as listener at SensorConstants.sensorDelay and onStop unregisters it before flushing.
 */
package com.talratia.taz.scanner;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.talratia.device.Log2;

public final class StepsScanner extends AttributeScanner implements SensorEventListener {
    public static final String scannerName = "StepsScanner";
    /**
     * -1 until the first reading; not reset on stop, so a later start still counts from that first
     * value.
     */
    public int baseSteps = -1;
    public ScannerContext context = null;
    public Sensor stepSensor = null;

    public StepsScanner(ScannerContext contextInst) {
        this.context = contextInst;
        this.stepSensor = this.context.getSensorManager().getDefaultSensor(19);
    }

    @Override
    public final String getName() {
        // Returns the same text as scannerName.
        return "StepsScanner";
    }

    @Override
    public final void onStart() {
        if (isAvailable()) {
            this.context.getSensorManager().registerListener(this, this.stepSensor, SensorConstants.sensorDelay);
        } else {
            Log2.logVerbose("putAttribute: stepSensor is null. STEP_COUNTER attribute will not be added");
        }
    }

    @Override
    public final void onStop() {
        if (isAvailable()) {
            this.context.getSensorManager().unregisterListener(this, this.stepSensor);
        }
        flush();
    }

    @Override
    public final boolean isAvailable() {
        if (this.stepSensor != null) {
            return true;
        }
        return false;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Reports the steps counted since the first reading.
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == 19) {
            // Example: a first reading of 5230 sets baseSteps to 5230 and stores 0; a later 5242
            // stores 12.
            int currentSteps = (int) event.values[0];
            if (this.baseSteps == -1) {
                this.baseSteps = currentSteps;
            }
            putAttribute("STEP_COUNTER", currentSteps - this.baseSteps);
        }
    }
}
