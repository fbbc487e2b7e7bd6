/*
 * Reads SIM and cell details from TelephonyManager. Most getters go through getTelephonyManager,
 * which returns a manager only when READ_PHONE_STATE passes both the runtime check and the
 * requested check, and they return an empty string when it is null. getSimOperatorName instead
 * fetches the service directly and checks SIM readiness. The location area code is added only when
 * the caller allows it and coarse or fine location is granted.
 */
package com.talratia.otrf.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

public final class TelephonyHelper {

    public static TelephonyManager getTelephonyManager(Context context) {
        TelephonyManager result = null;

        // Both checks must pass; if either fails the result stays null, and callers treat that as
        // no telephony access.
        if (RuntimePermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                && PermissionChecker.hasRequestedPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            result = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        return result;
    }

    /**
     * Concatenates the SIM operator code and the decimal location area code with no separator;
     * operator "31026" and LAC 1234 give "310261234", and a LAC of 0 or below is left off.
     */
    public static String getOperatorAndLac(Context context, boolean isLocationAllowed) {
        final TelephonyManager telephonyManager = getTelephonyManager(context);

        if (telephonyManager == null) {
            NativeLog.logVerbose("No TelephonyManager was found");
            return "";
        }

        int lac = 0;

        String opCode = telephonyManager.getSimOperator();

        final int phoneType = telephonyManager.getPhoneType();
        // The cast to GsmCellLocation is made only on GSM phones, where getCellLocation returns
        // that type.
        if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
            // so, we'll get lac only if we have the correct permissions
            boolean isLocationPermitted =
                    // Permission granted for coarse location
                    (PackageManager.PERMISSION_GRANTED ==
                            context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) ||
                            // Permission granted for fine location
                            (PackageManager.PERMISSION_GRANTED ==
                                    context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION));

            // Both the caller's flag and a granted location permission are needed, and the same
            // message is logged whichever one is missing.
            if (isLocationAllowed) {
                if (isLocationPermitted) {
                    final GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                    if (location != null) {
                        lac = location.getLac();
                    }
                } else {
                    NativeLog.logVerbose("Required Permissions for getting 'location area code' were not granted" +
                            " (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
                }
            } else {
                NativeLog.logVerbose("Required Permissions for getting 'location area code' were not granted" +
                        " (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
            }
        }

        String result = "";

        // A null or empty operator code is skipped, so the result can be just the LAC or an empty
        // string.
        if ((opCode != null) && !opCode.equals("")) {
            result = result.concat(opCode);
        }
        if (lac > 0) {
            result = result.concat(Integer.toString(lac));
        }

        return result;
    }

    public static String getSimOperatorName(Context context) {
        // Fetches the service directly, without the READ_PHONE_STATE gate used by the other
        // getters.
        final TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr == null) {
            NativeLog.logVerbose("No TelephonyManager was found");
            return "";
        }

        // The operator name is read only when the SIM reports SIM_STATE_READY; any other state
        // gives an empty string.
        if (telMgr.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return "";
        }

        return telMgr.getSimOperatorName();
    }

    public static String getSimSerialNumber(Context context) {
        final TelephonyManager telephonyManager = getTelephonyManager(context);

        if (telephonyManager == null) {
            NativeLog.logVerbose("No TelephonyManager was found");
            return "";
        }

        return telephonyManager.getSimSerialNumber();
    }

    public static String getSubscriberId(Context context) {
        final TelephonyManager telephonyManager = getTelephonyManager(context);

        if (telephonyManager == null) {
            NativeLog.logVerbose("No TelephonyManager was found");
            return "";
        }

        return telephonyManager.getSubscriberId();
    }

    /**
     * Either coarse or fine location is enough; checkCallingOrSelfPermission also counts a
     * permission held by the calling process during an IPC call.
     */
    public static boolean hasLocationPermission(Context context) {
        boolean isLocationPermitted =
                // Permission granted for coarse location
                (PackageManager.PERMISSION_GRANTED ==
                        context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) ||
                        // Permission granted for fine location
                        (PackageManager.PERMISSION_GRANTED ==
                                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));

        return isLocationPermitted;
    }
}
