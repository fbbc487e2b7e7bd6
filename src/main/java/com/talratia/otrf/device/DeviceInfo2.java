/*
 * Static helpers read device and environment facts from Android system services, the Build class
 * and the default time zone, with no mutable state beyond the public fields. Identifier lookup
 * falls back in stages: the telephony device ID when the permission checks pass, then the build
 * serial, then a fixed string. The network, display and package helpers look up system services by
 * their string names and return a fixed value or null when nothing is found. The pattern and
 * identifier checks turn any exception from Validator into false.
 */
package com.talratia.otrf.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talratia.otrf.validation.Validator;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public final class DeviceInfo2 extends ErrorHolder {
    public static String logTag = "TRF";
    /**
     * Same literal that getDeviceIdOrSerial returns when neither a device ID nor a serial is
     * found.
     */
    public static String defaultDeviceId = "123456789012345";
    /**
     * Same value that getNetworkType returns when there is no active network.
     */
    public static int noNetworkType = 18;

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Physical diagonal in inches: pixel count divided by dots per inch on each axis, then
     * Pythagoras. For example, 1080x1920 pixels at 480 dpi on both axes gives 2.25 by 4 inches and
     * a diagonal of about 4.59.
     */
    public static double getScreenDiagonal(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        int width_pixels = metrics.widthPixels;
        int height_pixels = metrics.heightPixels;
        float width_dpi = metrics.xdpi;
        float height_dpi = metrics.ydpi;
        // Dividing an int by a float promotes the result to float, so fractional inches are kept.
        float width_inches = width_pixels / width_dpi;
        float height_inches = height_pixels / height_dpi;
        return Math.sqrt((height_inches * height_inches) + (width_inches * width_inches));
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String hasError() {
        return Build.VERSION.INCREMENTAL;
    }

    public static int getErrorMessage() {
        return Build.VERSION.SDK_INT;
    }

    @SuppressLint("InlinedApi")
    public static String getCpuAbi() {
        // Only the first entry of the supported ABI list is reported.
        return Build.SUPPORTED_ABIS[0];
    }

    /**
     * Returns null unless both permission helpers report true for READ_PHONE_STATE and the
     * telephony service exists. The runtime check always runs, but the short-circuit AND calls
     * hasRequestedPermission only when that check succeeds.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        boolean result = RuntimePermissionChecker.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");
        if (result && PermissionChecker.hasRequestedPermission(context, "android.permission.READ_PHONE_STATE")) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        }
        return deviceId;
    }

    // Reads a system property through the hidden android.os.SystemProperties class.
    public static String getSystemProperty(Context context, String key) {
        String value = null;
        try {
            // The class is loaded through the context's class loader and called reflectively. Its
            // get method is static, so the Class object passed as the receiver to invoke is
            // ignored.
            Class systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            value = (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, key);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
        }
        // Any of the caught reflection failures leaves the result null.
        return value;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * If the permission is missing, getDeviceId gives null and the serial is tried. If the serial
     * is null too, the fixed default is returned. Each chosen source is logged at verbose level
     * before it is returned.
     */
    public static String getDeviceIdOrSerial(Context context) {
        String device_id = getDeviceId(context);
        if (device_id != null) {
            NativeLog.logVerbose("Device ID - " + device_id);
            return device_id;
        }
        device_id = getSerial();
        if (device_id != null) {
            NativeLog.logVerbose("Device Serial No. - " + device_id);
            return device_id;
        }
        NativeLog.logVerbose("Device ID - using default");
        return "123456789012345";
    }

    /**
     * Returns the active network's type constant, or 18 (equal to noNetworkType) when
     * getActiveNetworkInfo yields null.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo active_network_info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (active_network_info != null) {
            return active_network_info.getType();
        }
        return 18;
    }

    /**
     * A network that is still connecting counts as connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo active_network_info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (active_network_info != null && active_network_info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public static int getTimeZoneOffsetMinutes() {
        TimeZone time_zone = TimeZone.getDefault();
        Date date = new Date();
        // The offset is taken at the current instant, so it includes daylight saving time. Integer
        // division turns milliseconds into whole minutes: 19800000 ms becomes 19800 s, then 330
        // minutes.
        return (time_zone.getOffset(date.getTime()) / 1000) / 60;
    }

    /**
     * An exception thrown by the validator yields false, the same as a failed check.
     */
    public static boolean isValidPattern(String regex) {
        boolean result = false;
        try {
            result = Validator.isValidPattern(regex);
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isValidIdentifier(String ident) {
        boolean result = false;
        try {
            result = Validator.isValidIdentifier(ident);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Looks up the system WebView package by its fixed name and returns its version name, or null
     * when that package is not installed.
     */
    public static String getWebViewVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("com.google.android.webview", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo != null) {
            new StringBuilder("Webview VersionCode: ").append(packageInfo.versionCode).append(", VersionName: ")
                    .append(packageInfo.versionName);
            return packageInfo.versionName;
        }
        return null;
    }
}
