/*
 * Takes a one-time snapshot of device settings when started: ringer and stream volumes, audio
 * routing, screen brightness, orientation, the motion sensors present and display metrics, each
 * stored as an attribute. Nothing is read later; onStop only flushes what onStart put.
 */
package com.talratia.taz.scanner;

import android.content.ContentResolver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.talratia.device.Log2;

public final class SettingsScanner extends AttributeScanner {
    public static String scannerName = "SettingsScanner";
    public ScannerContext context = null;

    public SettingsScanner(ScannerContext contextInst) {
        this.context = contextInst;
    }

    @Override
    public final String getName() {
        return scannerName;
    }

    @Override
    public final void onStart() {
        AudioManager audioManager = this.context.getAudioManager();
        putAttribute("ringerMode", audioManager.getRingerMode());
        putAttribute("isMusicActive", audioManager.isMusicActive());
        putAttribute("isWiredHeadsetConnected", audioManager.isWiredHeadsetOn());
        putAttribute("streamRingVolume", audioManager.getStreamVolume(2));
        putAttribute("streamMusicVolume", audioManager.getStreamVolume(3));
        ContentResolver contentResolver = this.context.getContext().getContentResolver();
        try {
            // Read from the system settings table; if the key is missing the attribute is skipped
            // and the scan continues.
            putAttribute("screenBrightness", Settings.System.getInt(contentResolver, "screen_brightness"));
        } catch (Settings.SettingNotFoundException e) {
            Log2.logVerbose("putAttribute: Failure to add screenBrightness attribute.   " + e.getMessage());
        }
        putAttribute("orientation", this.context.getContext().getResources().getConfiguration().orientation);
        // Each motion sensor type gets one attribute named by SensorConstants.sensorTypeName,
        // holding the sensor's toString text; a type with no sensor is only logged.
        for (int j : MotionSensorScanner.motionSensorTypes) {
            SensorManager motionMgr = this.context.getSensorManager();
            Sensor motionSensor = motionMgr.getDefaultSensor(j);
            // Without a linear acceleration sensor (10) fall back to the accelerometer (1).
            if (motionSensor == null && j == 10) {
                motionSensor = motionMgr.getDefaultSensor(1);
            }
            if (motionSensor != null) {
                // The key uses the requested type j, so when the fallback was taken the
                // linear-acceleration key holds the accelerometer's description.
                putAttribute(SensorConstants.sensorTypeName(j), motionSensor.toString());
            } else {
                Log2.logVerbose("putAttribute: Failure to add sensor attribute:  " + SensorConstants.sensorTypeName(j));
            }
        }
        DisplayMetrics displayMetrics = this.context.getContext().getResources().getDisplayMetrics();
        putAttribute("heightPixels", displayMetrics.heightPixels);
        putAttribute("widthPixels", displayMetrics.widthPixels);
        // xdpi and ydpi are floats, while the other metrics are ints.
        putAttribute("xdpi", displayMetrics.xdpi);
        putAttribute("ydpi", displayMetrics.ydpi);
        putAttribute("densityDpi", displayMetrics.densityDpi);
    }

    @Override
    public final void onStop() {
        flush();
    }
}
