/*
 * Holds the Android context, system service handles, a weak reference to the foreground activity
 * and a background handler, all read by the scanners through getters. initialize must run before
 * those fields hold anything but null. It tries to capture a resumed activity by reflecting over
 * the platform's ActivityThread, looks up the current Application the same way, fetches each
 * system service from the given context, and starts a worker thread for the handler. Because the
 * activity is held weakly, getActivityView returns null once that activity has been collected.
 */
package com.talratia.taz.scanner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import com.talratia.device.Log2;

public final class ScannerContext {

	public boolean initialized = false;

	public Context context = null;
	/**
	 * Weak so that this object never keeps a finished activity in memory. It is set by
	 * captureActivity or by setActivity.
	 */
	public WeakReference<Activity> activityRef = null;

	public Application application = null;
	public Handler handler = null;
	public SensorManager sensorManager = null;
	public AudioManager audioManager = null;
	public BatteryManager batteryManager = null;
	public ActivityManager activityManager = null;
	public WifiManager wifiManager = null;
	public NfcManager nfcManager = null;
	public TelephonyManager telephonyManager = null;
	public PowerManager powerManager = null;
	public AlarmManager alarmManager = null;
	public WindowManager windowManager = null;

	public SharedPreferences preferences;

	/**
	 * Together these bound how long initialize waits: up to three attempts, each failure followed
	 * by a one-second sleep, which is about three seconds when no activity is found.
	 */
	public final static int retryDelayMs = 1000;
	public final static int maxRetries = 3;

	/**
	 * Walks the ActivityThread activity map and stores the last record whose paused flag is false.
	 * It returns 1 early when a lookup gives null. A caught reflection exception is printed and
	 * the current status is returned, which is still 0 if an activity had been stored before the
	 * failure.
	 */
	private int captureActivity() {
		// 0: an active activity was stored, 1: reflection returned no data,
		// 2: no active activity was found
		int status = 2;
		try {
			// 1. get a reference to ActivityThread
			Class<?> activityThreadClass;
			activityThreadClass = Class.forName("android.app.ActivityThread");
			if (activityThreadClass == null)
				return 1;

			// 2. get an instance of it
			Object activityThread = activityThreadClass
					.getMethod("currentActivityThread").invoke(null);
			if (activityThread == null)
				return 1;

			// 3. find the HashMap with the activities
			Field activitiesField = activityThreadClass
					.getDeclaredField("mActivities");
			if (activitiesField == null)
				return 1;

			activitiesField.setAccessible(true);

			@SuppressWarnings("unchecked")
			Map<Object, Object> activities = (Map<Object, Object>) activitiesField
					.get(activityThread);

			// 4. find the activities that are not paused; the last one wins
			for (Object activityRecord : activities.values()) {
				Class<?> activityRecordClass = activityRecord.getClass();
				if (activityRecordClass == null) {
					return 1;
				}
				Field pausedField = activityRecordClass
						.getDeclaredField("paused");
				if (pausedField == null) {
					return 1;
				}

				pausedField.setAccessible(true);
				if (!pausedField.getBoolean(activityRecord)) {
					// 5. get and store the activity represented with this
					// activityRecord object
					Field activityField;
					activityField = activityRecordClass
							.getDeclaredField("activity");
					if (activityField == null) {
						return 1;
					}

					activityField.setAccessible(true);
					Activity activity = (Activity) activityField
							.get(activityRecord);

					// 6. store it in a weak reference for future queries
					activityRef = new WeakReference<Activity>(activity);

					status = 0;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return status;
	}

	public ScannerContext() {

	}

	/**
	 * Returns the content view of the held activity, or null when no activity was captured or it
	 * has been garbage collected.
	 */
	public final View getActivityView() {
		WeakReference<Activity> activity = activityRef;
		if (activity == null) {
			return null;
		}
		Activity current = activity.get();
		if (current != null) {
			// android.R.id.content is the frame that holds the activity's own layout.
			return current.findViewById(android.R.id.content);
		}
		return null;
	}

	private AlarmManager getAlarmManager() {
		return alarmManager;
	}

	public final Handler getHandler() {
		return handler;
	}

	public final void setActivity(final Activity activity) {
		// Replaces any reference that captureActivity stored.
		this.activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * Blocks the calling thread during the retries and always returns true, even when no activity
	 * or Application was obtained.
	 */
	public final boolean initialize(final Context context) {
		this.context = context;

		int result = 1;
		// attempt a certain number of times, with a delay between attempts
		for (int i = 0; i < maxRetries; ++i) {
			result = captureActivity();
			if (result == 0) {
				break;
			}

			Log2.logVerbose("setActivityUsingReflection FAILED in retry #"
					+ result);

			try {
				Thread.sleep(retryDelayMs);
			} catch (InterruptedException e) {
				// Restores the interrupt flag. A later Thread.sleep then throws at once, so the
				// remaining attempts run without delay.
				Thread.currentThread().interrupt();
			}
		}

		try {
			Class<?> activityThread = Class
					.forName("android.app.ActivityThread");
			Method appMethod = activityThread.getMethod("currentApplication");
			// On failure, application stays null and initialization goes on to fetch the services.
			application = (Application) appMethod.invoke(null, (Object[]) null);
		} catch (final Exception e) {
			Log2.logWarning("Failed to get application context.  "
					+ e.getMessage());
		}

		this.sensorManager = (SensorManager) this.context
				.getSystemService(Context.SENSOR_SERVICE);

		this.audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);

		// Looked up by its literal name, which matches the value of Context.BATTERY_SERVICE.
		this.batteryManager = (BatteryManager) this.context
				.getSystemService("batterymanager");

		this.powerManager = (PowerManager) this.context
				.getSystemService(Context.POWER_SERVICE);

		this.activityManager = (ActivityManager) this.context
				.getSystemService(Context.ACTIVITY_SERVICE);

		this.wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);

		this.nfcManager = (NfcManager) this.context
				.getSystemService(Context.NFC_SERVICE);

		this.telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);

		this.alarmManager = (AlarmManager) this.context
				.getSystemService(Context.ALARM_SERVICE);

		this.windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);

		// Handlers from getHandler post work to this dedicated looper thread instead of the
		// caller's thread. Each call to initialize starts another such thread.
		HandlerThread handlerThread = new HandlerThread("GeneralWorker");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());

		// Set only after all services and the handler have been assigned.
		initialized = true;

		return true;
	}

	public Context getContext() {
		return context;
	}

	public SensorManager getSensorManager() {
		return sensorManager;
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public BatteryManager getBatteryManager() {
		return batteryManager;
	}

	public PowerManager getPowerManager() {
		return powerManager;
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	public WifiManager getWifiManager() {
		return wifiManager;
	}

	public NfcManager getNfcManager() {
		return nfcManager;
	}

	public TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	public Application getApplication() {
		return application;
	}

}
