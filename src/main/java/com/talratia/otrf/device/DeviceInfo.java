/*
 * Returns the device serial number read from Build.SERIAL.
 */
package com.talratia.otrf.device;

import android.annotation.SuppressLint;
import android.os.Build;

public final class DeviceInfo {
    @SuppressLint("NewApi")
    public static String getSerial() {
        return Build.SERIAL;
    }
}
