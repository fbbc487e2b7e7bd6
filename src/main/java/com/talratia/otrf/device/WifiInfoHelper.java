/*
 * Finds the scan result for the access point the device is currently associated with, by matching
 * the connection's BSSID against the latest scan list and logging why it gives up at each stage.
 * Another helper reads the capabilities string from such a result. A third walks the network
 * interfaces for a non-loopback IPv4 address. All three methods are static and keep no state.
 */
package com.talratia.otrf.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class WifiInfoHelper extends ErrorHolder {
    /**
     * Returns null when the wifi service, the connection info or the BSSID is missing, when the
     * scan list is null, or when no scan entry carries the connected BSSID.
     */
    public static ScanResult getConnectedWifiScanResult(Context context) {
        WifiManager wifi_manager = (WifiManager) context.getSystemService("wifi");
        if (wifi_manager == null) {
            NativeLog.logVerbose("No WifiManager could be found. Does this device not have wifi?");
            return null;
        }
        WifiInfo wifi_info = wifi_manager.getConnectionInfo();
        if (wifi_info == null) {
            NativeLog.logVerbose("No information about current wifi could be found");
            return null;
        }
        String bssid = wifi_info.getBSSID();
        if (bssid == null) {
            NativeLog.logVerbose("No wifi network detected");
            return null;
        } else if (wifi_manager.getScanResults() == null) {
            NativeLog.logVerbose("No Wifi networks could be detected. Report this");
            return null;
        } else {
            for (ScanResult scan_result : wifi_manager.getScanResults()) {
                // bssid is known to be non-null here, so calling equals on it is safe from a null
                // pointer, and a scan entry whose BSSID is null simply fails to match. The first
                // matching entry is returned.
                if (bssid.equals(scan_result.BSSID)) {
                    return scan_result;
                }
            }
            // Reached only when the scan list has no entry for the current BSSID.
            NativeLog.logWarning("The wifi network was disconnected while gathering it's state");
            return null;
        }
    }

    /**
     * scan_result must be non-null, because its fields are read for the log line before the
     * return.
     */
    public static String getWifiCapabilities(ScanResult scan_result) {
        NativeLog.logDebug(String.format("wifi: %s::%s capabilities: %s", scan_result.BSSID, scan_result.SSID, scan_result.capabilities));
        return scan_result.capabilities;
    }

    // Returns the first non-loopback IPv4 address, or an empty string.
    public static String getErrorMessage() {
        // Interfaces and their addresses are visited in enumeration order, so with several IPv4
        // interfaces the first one listed wins. A SocketException is logged and also yields the
        // empty string.
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 and loopback addresses are skipped.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            NativeLog.logVerbose("Exception in get_ip_address : SocketException");
        }
        return "";
    }
}
