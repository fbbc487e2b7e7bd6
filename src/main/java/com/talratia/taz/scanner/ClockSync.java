/*
 * Maps sensor timestamps onto SystemClock.uptimeMillis. The first addSample call stores a
 * reference pair, the second sets scale, offset and synced, and later calls change nothing. Call
 * toUptime only once isSynced is true.
 */
package com.talratia.taz.scanner;

import android.os.SystemClock;

public final class ClockSync {
    public long lastSensorTime;
    public long lastUptime = -1;
    public long offset = -1;
    public long scale;
    public boolean synced = false;

    // Two samples are needed: the first one records the reference, the second one detects
    // whether timestamps are in nanoseconds (scale 1000000) or milliseconds (scale 1).
    public final void addSample(long timestamp) {
        long uptime = SystemClock.uptimeMillis();
        if (this.lastUptime == -1) {
            this.lastUptime = SystemClock.uptimeMillis();
            this.lastSensorTime = timestamp;
        } else if (this.offset == -1) {
            long sensorDiff = timestamp - this.lastSensorTime;
            long uptimeDiff = uptime - this.lastUptime;
            this.lastUptime = uptime;
            this.lastSensorTime = timestamp;
            // Equal uptimes would divide by zero, so this sample just becomes the new reference.
            if (uptimeDiff == 0) {
                return;
            }
            // For 20 ms of uptime and 20000000 sensor units the ratio is 1000000, so scale becomes
            // 1000000.
            this.scale = sensorDiff / uptimeDiff > 1000 ? 1000000L : 1L;
            this.offset = (timestamp / this.scale) - uptime;
            this.synced = true;
        }
    }

    public final boolean isSynced() {
        return this.synced;
    }

    public final long toUptime(long timestamp) {
        return (timestamp / this.scale) - this.offset;
    }
}
