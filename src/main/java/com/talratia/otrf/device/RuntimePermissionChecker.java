/*
 * Decides whether this app currently holds a permission, taking into account the system API level
 * and the app's target SDK. isPermissionGranted uses plain checkPermission below API 23 or for
 * apps targeting below 23; for the latter on newer systems it also checks the app op. Apps
 * targeting 23 or above use checkSelfPermission. The newer APIs are reached by reflection, and
 * reflective failures are swallowed, so the default stands: granted, or op allowed.
 */
package com.talratia.otrf.device;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class RuntimePermissionChecker extends ErrorHolder {
    // Context.checkSelfPermission is looked up reflectively; it exists from API 23 on.
    public static boolean checkSelfPermission(Context context, String permission) {
        // Stays true if reflection fails, so such failures read as granted.
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        Integer result = Integer.valueOf(-1);

        try {
            Method checkSelfPermission = Context.class.getMethod("checkSelfPermission", new Class[]{String.class});
            result = (Integer) checkSelfPermission.invoke(context, new Object[]{permission});
            // A result of 0 is PERMISSION_GRANTED.
            isGranted = result.intValue() == 0;
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return isGranted;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        boolean isPermissionGranted;
        // For example, system 30 with target 22 takes this branch; system 30 with target 30 goes
        // to checkSelfPermission.
        if (android.os.Build.VERSION.SDK_INT < 23 || PackageUtils.getTargetSdkVersion(context) < 23) {
            isPermissionGranted = context.checkPermission(permission, Process.myPid(), Process.myUid()) == 0;
            // Below API 23 the plain check is the answer.
            if (android.os.Build.VERSION.SDK_INT < 23 || PackageUtils.getTargetSdkVersion(context) >= 23) {
                return isPermissionGranted;
            }
            if (!isPermissionGranted) {
                return false;
            }
            // Apps targeting below API 23 on newer systems: the app op may still be revoked.
            return isOpAllowed(context, permission);
        }
        return checkSelfPermission(context, permission);
    }

    public static boolean isOpAllowed(Context context, String permission) {
        // Starts at 0, so a reflective failure counts as allowed.
        Integer mode = Integer.valueOf(0);

        try {
            String op = (String) AppOpsManager.class.getMethod("permissionToOp", new Class[]{String.class}).invoke(null, new Object[]{permission});
            String serviceName = (String) Context.class.getField("APP_OPS_SERVICE").get(null);
            AppOpsManager systemService = (AppOpsManager) Context.class.getMethod("getSystemService", new Class[]{String.class}).invoke(context, new Object[]{serviceName});
            Method method = AppOpsManager.class.getMethod("noteProxyOpNoThrow", new Class[]{String.class, String.class});
            mode = (Integer) method.invoke(systemService, new Object[]{op, context.getPackageName()});
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchFieldException e) {
        }
        // A mode of 0 is AppOpsManager.MODE_ALLOWED.
        return mode.intValue() == 0;
    }
}
