/*
 * Reads one set of values from each available ambient temperature, light and pressure sensor and
 * reports them as JSON arrays keyed by sensor type name. The constructor keeps only the sensors
 * the device offers. onStart registers the inner listener on each of them, and the listener
 * records every event into environmentAttributes. Once every kept sensor has reported, the
 * listener unregisters itself and addAttributes copies the readings into attributes. onStop
 * unregisters anything still registered and then flushes.
 */
package com.talratia.taz.scanner;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talratia.device.Log2;

public final class EnvironmentScanner extends AttributeScanner {

	public ScannerContext context = null;
	public static String scannerName = "EnvironmentScanner";
	/**
	 * Holds the readings for one scan, keyed by sensor type name. A repeated event from the same
	 * sensor overwrites its earlier entry, so the key count equals the number of sensors that have
	 * reported so far.
	 */
	public JSONObject environmentAttributes = new JSONObject();

	public SensorListener listener;
	public List<Sensor> registeredSensors;
	public List<Sensor> sensors;

	public EnvironmentScanner(final ScannerContext context) {
		this.context = context;

		SensorManager sm = this.context.getSensorManager();
		sensors = new ArrayList<Sensor>();
		registeredSensors = new ArrayList<Sensor>();

		Sensor temperatureSensor = sm
				.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
		if (temperatureSensor != null) {
			sensors.add(temperatureSensor);
		}

		Sensor lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (lightSensor != null) {
			sensors.add(lightSensor);
		}

		Sensor pressureSensor = sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
		if (pressureSensor != null) {
			sensors.add(pressureSensor);
		}

		listener = new SensorListener();
	}

	@Override
	public final String getName() {
		return scannerName;
	}

	@Override
	public final void onStart() {
		SensorManager sm = context.getSensorManager();
		environmentAttributes = new JSONObject();
		for (Sensor sensor : sensors) {
			sm.registerListener(listener, sensor, SensorConstants.sensorDelay);
			registeredSensors.add(sensor);
		}
	}

	@Override
	public final void onStop() {
		unregisterListeners();
		// If some sensor never reported, addAttributes did not run for this scan. flush then sends
		// attributes as the last completed scan left them, or the initial empty object if no scan
		// has completed.
		flush();
	}

	/****
	 * Add attribute only when all sensor info has been acquired
	 *************************/
	public final void addAttributes() {
		// Skips the copy until all sensors have reported. For example, with three sensors and only
		// light and pressure seen, a length of 2 differs from a size of 3, so attributes are left
		// unchanged.
		if (environmentAttributes.length() == sensors.size()) {
			super.reset();
			Iterator<?> keys = environmentAttributes.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				try {
					super.putAttribute(key,
							(JSONArray) environmentAttributes.get(key));
					Log2.logVerbose("putAttribute: adding Environment scanner key: "
							+ key);
				} catch (JSONException e) {
					Log2.logInfo("putAttribute: Environment scanner, key: "
							+ key + "  was not found");
				}
			}
		}
	}

	/**
	 * Synchronized because it runs both from the listener when readings are complete and from
	 * onStop. A sensor already removed from registeredSensors is skipped, so the second call
	 * unregisters nothing.
	 */
	private synchronized void unregisterListeners() {
		SensorManager sm = context.getSensorManager();
		for (Sensor sensor : sensors) {
			if (registeredSensors.contains(sensor)) {
				sm.unregisterListener(listener, sensor);
				registeredSensors.remove(sensor);
			}
		}
	}

	public final class SensorListener implements SensorEventListener {

		@Override
		public final void onSensorChanged(final SensorEvent event) {
			int eventType = event.sensor.getType();

			float[] values = event.values;

			List<Float> valuesList = new ArrayList<Float>(values.length);
			for (final float value : values) {
				valuesList.add(Float.valueOf(value));
			}
			JSONArray sensorValuesArray = new JSONArray(valuesList);

			JSONObject jsonObject = environmentAttributes;
			try {
				jsonObject.put(SensorConstants.sensorTypeName(eventType),
						sensorValuesArray);
			} catch (JSONException e) {
			}

			if (environmentAttributes.length() == sensors.size()) {
				unregisterListeners();
				addAttributes();
			}
		}

		@Override
		public final void onAccuracyChanged(final Sensor sensor,
				final int accuracy) {
		}
	}
}
