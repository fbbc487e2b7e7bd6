/*
 * Records timestamped readings from the gravity, linear acceleration, game rotation vector and
 * magnetic field sensors between collect and stop. onStart empties the sample array for each type
 * and registers this object as the listener. Each event goes through handleEvent, which appends an
 * [x, y, z, timestamp] array once the sampler for that type is synced. onStop unregisters, writes
 * each type's array into attributes under its sensor type name, and flushes.
 */
package com.talratia.taz.scanner;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

import com.talratia.device.Log2;

public final class MotionSensorScanner extends AttributeScanner implements SensorEventListener {

	public static String scannerName = "MotionSensorScanner";
	public ScannerContext context = null;

	public static final int[] motionSensorTypes = {
		Sensor.TYPE_GRAVITY,
		Sensor.TYPE_LINEAR_ACCELERATION,
		Sensor.TYPE_GAME_ROTATION_VECTOR,
		Sensor.TYPE_MAGNETIC_FIELD
	};

	/**
	 * One sampler and one sample array per listed type; handleEvent files accelerometer fallback
	 * events under linear acceleration and ignores events of any other type.
	 */
	public Map<Integer, ClockSync> samplers = new HashMap<Integer, ClockSync>();
	public Map<Integer, JSONArray> samples = new HashMap<Integer, JSONArray>();

	public MotionSensorScanner(final ScannerContext context) {
		this.context = context;
		for (int t : motionSensorTypes) {
			samplers.put(t, new ClockSync());
			samples.put(t, new JSONArray());
		}
	}

	@Override
	public final String getName() {
		return scannerName;
	}

	@Override
	public final void onStart() {
		for (int t : motionSensorTypes) {
			// New arrays discard the samples from an earlier scan, while the samplers are not
			// replaced here.
			samples.put(t, new JSONArray());
		}
		SensorManager sm = context.getSensorManager();
		updateRegistration(sm, true, SensorConstants.sensorDelay);
	}

	@Override
	public final void onStop() {
		SensorManager sm = context.getSensorManager();
		updateRegistration(sm, false, SensorConstants.sensorDelay);

		Iterator<Map.Entry<Integer, JSONArray>> entries = samples.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<Integer, JSONArray> thisEntry = (Map.Entry<Integer, JSONArray>) entries.next();
			// Every listed type gets a key, even a type with no samples, which is written as an
			// empty array.
			super.putAttribute(SensorConstants.sensorTypeName(thisEntry.getKey()), (JSONArray) thisEntry.getValue());
			Log2.logVerbose("putAttribute: adding attribute: " + SensorConstants.sensorTypeName(thisEntry.getKey()));
		}

		flush();
	}

	/**
	 * Registering and unregistering look sensors up the same way, so a fallback accelerometer
	 * registered at start is the same sensor unregistered at stop. sampleDelay only matters when
	 * registering.
	 */
	private void updateRegistration(final SensorManager sm, final boolean register,
			final int sampleDelay) {
		for (int t : motionSensorTypes) {
			Sensor sensor = sm.getDefaultSensor(t);
			// fall back to the raw accelerometer when linear acceleration is missing
			if (sensor == null && t == Sensor.TYPE_LINEAR_ACCELERATION) {
				sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			if (sensor != null) {
				if (register) {
					sm.registerListener(this, sensor, sampleDelay);
				} else {
					sm.unregisterListener(this, sensor);
				}
			}
		}
	}

	private void handleEvent(SensorEvent event) throws InterruptedException {
		// Accelerometer events are counted as linear acceleration so that they land in that type's
		// sampler and array.
		final int eventType = event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
				? Sensor.TYPE_LINEAR_ACCELERATION : event.sensor.getType();
		final ClockSync sampler = samplers.get(eventType);
		if (sampler != null) {
			// Until the sampler reports that it is synced, each event only feeds its timestamp to
			// addSample and is otherwise dropped. After that, the event time is converted with
			// toUptime before the sample is stored.
			if (sampler.isSynced()) {
				final long timestamp = sampler.toUptime(event.timestamp);
				final SensorSample sample = new SensorSample(event, timestamp);
				samples.get(eventType).put(new JSONArray(sample.toList()));
			} else {
				sampler.addSample(event.timestamp);
			}
		}
	}

	@Override
	public final void onSensorChanged(final SensorEvent event) {
		try {
			handleEvent(event);
		} catch (final InterruptedException e) {
			Log2.logVerbose("Failure to handle event.  " + e.getMessage());
			for (StackTraceElement element : e.getStackTrace()) {
				Log2.logVerbose("Sensor Handler   " + element.toString());
			}
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
