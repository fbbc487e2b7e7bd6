package com.talratia.taz.detection;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Finds the package of the process now in the foreground.
 */
public final class ForegroundPackage
{
    /**
     * Returns "" when no running process is in the foreground or the list cannot be read.
     */
    public static String getForegroundPackage(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null)
        {
            for (ActivityManager.RunningAppProcessInfo process : processes)
            {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null && process.pkgList.length > 0)
                {
                    return process.pkgList[0];
                }
            }
        }
        return "";
    }
}
