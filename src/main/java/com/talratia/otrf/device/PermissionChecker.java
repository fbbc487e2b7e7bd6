/*
 * Reports whether this app's own manifest requests a permission by scanning its
 * requestedPermissions for an exact string match.
 */
package com.talratia.otrf.device;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker extends ErrorHolder {

    public static boolean hasRequestedPermission(Context context, String requestedPermission) {
        boolean exists = false;
        try {
            String[] requestedPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(), 4096).requestedPermissions;
            if (requestedPermissions != null)
            for (String permissionName : requestedPermissions) {
                // Stops at the first match; exists stays false when there is no match, the list is
                // null, or the package is not found.
                exists = permissionName.equals(requestedPermission);
                if (exists)
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            exists = false;
        }
        return exists;
    }

}
