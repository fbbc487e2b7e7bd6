/*
 * Gathers battery, memory, CPU and power-saving attributes for the current process. onStart
 * registers batteryReceiver; the first broadcast stores level, temperature and voltage,
 * unregisters the receiver and runs collectAttributes, which adds those values to what it reads
 * from BatteryManager, ActivityManager, top and PowerManager. The process id found in the
 * constructor is shared by the memory query and the CPU lookup.
 */
package com.talratia.taz.scanner;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;

import com.talratia.device.Log2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class PerformanceScanner extends AttributeScanner {
    public static String scannerName = "PerformanceScanner";
    public ScannerContext context = null;
    public boolean receiverRegistered = false;
    public int batteryLevel = -1;
    public int batteryVoltage = -1;
    public int batteryTemperature = -1;
    /**
     * Single-element array because getProcessMemoryInfo takes an array of ids; it stays -1 when
     * the constructor could not read the process id.
     */
    public int[] pids = {-1};
    // Collects the attributes once the first battery update has arrived.
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            PerformanceScanner.this.batteryLevel = intent.getIntExtra("level", -1);
            PerformanceScanner.this.batteryTemperature = intent.getIntExtra("temperature", -1);
            PerformanceScanner.this.batteryVoltage = intent.getIntExtra("voltage", -1);
            // Unregistering first means only one broadcast triggers a collection, even though
            // battery broadcasts repeat.
            PerformanceScanner.this.unregisterReceiver2();
            PerformanceScanner.this.collectAttributes();
        }
    };

    public PerformanceScanner(ScannerContext contextInst) {
        this.context = contextInst;
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        String errorPrefix = "failure to get current memory state.";
        try {
            // getMyMemoryState is static, so it is invoked with a null receiver and fills
            // myProcess in place.
            ActivityManager.class.getMethod("getMyMemoryState", ActivityManager.RunningAppProcessInfo.class).invoke(null, myProcess);
            this.pids[0] = myProcess.pid;
            return;
        } catch (NoSuchMethodException e) {
            errorPrefix = errorPrefix + " NoSuchMethodException.";
        } catch (NullPointerException e) {
            errorPrefix = errorPrefix + " NullPointerException.";
        } catch (SecurityException e) {
            // This branch replaces the prefix instead of appending, so only the exception name is
            // logged.
            errorPrefix = "SecurityException.";
        } catch (Exception e) {
        }
        Log2.logWarning(errorPrefix);
    }

    public final void collectAttributes() {
        reset();
        BatteryManager batteryManager = this.context.getBatteryManager();
        ActivityManager activityManager = this.context.getActivityManager();
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                putAttribute("isCharging", ((Boolean) BatteryManager.class.getMethod("isCharging", new Class[0]).invoke(batteryManager, new Object[0])).booleanValue());
            } catch (Exception e) {
                Log2.logVerbose("putAttribute: failure to get battery isCharging status.   " + e.getMessage());
            }
        }
        int batteryCurrent = -1;
        try {
            // Reads BatteryManager integer property 2 by reflection; any failure leaves
            // batteryCurrent at -1.
            batteryCurrent = ((Integer) BatteryManager.class.getMethod("getIntProperty", Integer.TYPE).invoke(batteryManager, 2)).intValue();
        } catch (Exception e) {
            Log2.logVerbose("putAttribute: failure to get current battery status.  (batteryCurrent + batteryPower) " + e.getMessage());
        }
        // -1, Integer.MIN_VALUE and 0 are all treated as no reading, and then neither
        // batteryCurrent nor batteryPower is added.
        if (batteryCurrent != -1 && batteryCurrent != Integer.MIN_VALUE && batteryCurrent != 0) {
            putAttribute("batteryCurrent", batteryCurrent);
            // Milliwatts from mV and uA: 3850 mV with 500000 uA gives 3850 * 500000 / 1000000 =
            // 1925.
            putAttribute("batteryPower", (int) ((this.batteryVoltage * (long) batteryCurrent) / 1000000));
        }
        // These three are added even when still -1, so a missing battery extra shows up as -1.
        putAttribute("batteryVoltage", this.batteryVoltage);
        putAttribute("batteryLevel", this.batteryLevel);
        putAttribute("batteryTemp", this.batteryTemperature);
        // Only the first entry is used because pids holds one id; an empty array leaves
        // memoryTotalPSS out.
        Debug.MemoryInfo[] memInfoArray = activityManager.getProcessMemoryInfo(this.pids);
        if (memInfoArray.length > 0) {
            putAttribute("memoryTotalPSS", memInfoArray[0].getTotalPss());
        } else {
            Log2.logVerbose("putAttribute: Failure to add memoryTotalPSS attribute");
        }
        // cpuUsage is a string: the column read from top, or -0- when no line matched or top
        // failed.
        putAttribute("cpuUsage", readCpuUsage());
        PowerManager powerManager = this.context.getPowerManager();
        try {
            putAttribute("isPowerSaveMode", ((Boolean) PowerManager.class.getMethod("isPowerSaveMode", new Class[0]).invoke(powerManager, new Object[0])).booleanValue());
        } catch (Exception e) {
            Log2.logVerbose("putAttribute: failure to get isPowerSaveMode status.   " + e.getMessage());
        }
    }

    @Override
    public final String getName() {
        return scannerName;
    }

    @Override
    public final void onStart() {
        // BATTERY_CHANGED is a sticky broadcast, so the receiver normally fires with the current
        // state soon after registering.
        this.context.getContext().registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        this.receiverRegistered = true;
    }

    @Override
    public final void onStop() {
        unregisterReceiver2();
        flush();
    }

    // Returns the second column of the "top" line that belongs to this process.
    private String readCpuUsage() {
        Process process = null;
        try {
            // top -n 1 prints one snapshot; its output is scanned for a line whose first token
            // equals the process id.
            process = Runtime.getRuntime().exec("top -n 1");
            InputStream ist = process.getInputStream();
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(ist));
            while (true) {
                String line = buffReader.readLine();
                if (line == null) {
                    return "-0-";
                }
                // Trimming and splitting on runs of spaces makes the first token the line's
                // leading column.
                String[] params = line.trim().split("[ ]+");
                if (params[0].equalsIgnoreCase(String.valueOf(this.pids[0]))) {
                    return params[1];
                }
            }
        } catch (Exception e) {
            Log2.logVerbose("Unable to execute top command  " + e.getMessage());
            return "-0-";
        } finally {
            // Closing all three streams and destroying the process runs on every return path,
            // including the early returns inside the loop.
            if (process != null) {
                try {
                    process.getInputStream().close();
                    process.getOutputStream().close();
                    process.getErrorStream().close();
                } catch (Exception e) {
                }
                process.destroy();
            }
        }
    }

    private synchronized void unregisterReceiver2() {
        if (this.receiverRegistered) {
            // Cleared before unregistering so repeated calls from the receiver and onStop
            // unregister at most once; the method is synchronized for the same reason.
            this.receiverRegistered = false;
            try {
                this.context.getContext().unregisterReceiver(this.batteryReceiver);
            } catch (IllegalArgumentException e) {
                Log2.logVerbose("Failure to unregister receiver: " + e.getMessage());
            }
        }
    }
}
