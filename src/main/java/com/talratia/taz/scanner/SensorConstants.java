/*
 * Shared sensor constants, plus two lookups that turn integer codes into readable names. Both
 * scanners pass sensorDelay when registering listeners. Because sensorDelay is not final, a change
 * to it affects every registration made afterwards. Android reads values above its SENSOR_DELAY
 * constants as microseconds, so 10000 asks for about 100 samples per second. The scanners use
 * sensorTypeName to build their attribute keys.
 */
package com.talratia.taz.scanner;

import android.hardware.Sensor;

public final class SensorConstants {
	public static final int immediateDelay = 0;

	// sampling period passed to SensorManager.registerListener
	public static int sensorDelay = 10000;

	/**
	 * Codes without a case, such as 6, come back as their decimal text, so 6 yields "6".
	 */
	public static String activityTypeName(int type) {
		switch (type) {
		case 0:
			return "IN_VEHICLE";
		case 1:
			return "ON_BICYCLE";
		case 2:
			return "ON_FOOT";
		case 3:
			return "STILL";
		case 4:
			return "UNKNOWN";
		case 5:
			return "TILTING";
		case 7:
			return "WALKING";
		case 8:
			return "RUNNING";
		default:
			return String.valueOf(type);
		}
	}

	/**
	 * Returns an empty string for any type without a case. Because callers use the result as a
	 * JSON key, all unmapped types would share that one key.
	 */
	public static String sensorTypeName(int type) {
		String sensorTypeName = "";
		switch (type) {

		case Sensor.TYPE_ACCELEROMETER:
			sensorTypeName = "ACCELEROMETER";
			break;

		case Sensor.TYPE_GYROSCOPE:
			sensorTypeName = "GYROSCOPE";
			break;
		case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
			sensorTypeName = "GYROSCOPE_UNCALIBRATED";
			break;
		case Sensor.TYPE_GAME_ROTATION_VECTOR:
			sensorTypeName = "GAME_ROTATION_VECTOR";
			break;
		case Sensor.TYPE_GRAVITY:
			sensorTypeName = "GRAVITY";
			break;
		case Sensor.TYPE_LINEAR_ACCELERATION:
			sensorTypeName = "LINEAR_ACCELERATION";
			break;
		case Sensor.TYPE_ROTATION_VECTOR:
			sensorTypeName = "ROTATION_VECTOR";
			break;
		case Sensor.TYPE_AMBIENT_TEMPERATURE:
			sensorTypeName = "AMBIENT_TEMPERATURE";
			break;

		case Sensor.TYPE_LIGHT:
			sensorTypeName = "LIGHT";
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			sensorTypeName = "MAGNETIC_FIELD";
			break;
		case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
			sensorTypeName = "MAGNETIC_FIELD_UNCALIBRATED";
			break;
		case Sensor.TYPE_PRESSURE:
			sensorTypeName = "PRESSURE";
			break;
		case Sensor.TYPE_PROXIMITY:
			sensorTypeName = "PROXIMITY";
			break;
		case Sensor.TYPE_RELATIVE_HUMIDITY:
			sensorTypeName = "RELATIVE_HUMIDITY";
			break;
		case Sensor.TYPE_SIGNIFICANT_MOTION:
			sensorTypeName = "SIGNIFICANT_MOTION";
			break;
		case Sensor.TYPE_STEP_COUNTER:
			sensorTypeName = "STEP_COUNTER";
			break;
		case Sensor.TYPE_STEP_DETECTOR:
			sensorTypeName = "STEP_DETECTOR";
			break;
		case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
			sensorTypeName = "GEOMAGNETIC_ROTATION_VECTOR";
			break;
		default:
			break;
		}
		return sensorTypeName;
	}
};
