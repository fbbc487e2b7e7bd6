/*
 * Resolves a package name to its PackageInfo with a single package manager call, caching the name
 * and result per thread. If that call throws a RuntimeException, it tries again with two calls
 * that use separate flag values, and copies the component arrays and signatures from the second
 * result into the first. If the package is not found, or the retry fails, the cached name is reset
 * and the method returns null.
 */
package com.talratia.otrf.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talratia.otrf.device.NativeLog;

public final class PackageInfoProvider extends ValueProvider {
    public static ThreadLocal<String> lastPackageName = new ThreadLocal<>();
    public static ThreadLocal<Object> cachedPackageInfo = new ThreadLocal<>();

    public PackageInfoProvider(Context context) {
        super(context);
    }

    // Fetches the package info in two smaller calls and merges the results.
    private Object getPackageInfoWithSplitFlags(String packageName) {
        String msg;
        PackageInfo result = null;
        try {
            PackageManager packageManager = this.context.getPackageManager();
            // The first result is the one returned, so fields that only the first call fills in
            // are kept.
            PackageInfo preSplit = packageManager.getPackageInfo(packageName, 20737);
            PackageInfo postSplit = packageManager.getPackageInfo(packageName, 94);
            preSplit.instrumentation = postSplit.instrumentation;
            preSplit.providers = postSplit.providers;
            preSplit.receivers = postSplit.receivers;
            preSplit.services = postSplit.services;
            preSplit.signatures = postSplit.signatures;
            // The cache is written only after both calls succeed.
            lastPackageName.set(packageName);
            cachedPackageInfo.set(preSplit);
            result = preSplit;
        } catch (PackageManager.NameNotFoundException e) {
            msg = "getPackageInfo failed to find package: " + packageName + " with error: " + e.getMessage();
            NativeLog.logVerbose(msg);
            lastPackageName.set("");
        } catch (RuntimeException e2) {
            msg = "getPackageInfo failed for package: " + packageName + " with error: " + e2.getMessage();
            NativeLog.logVerbose(msg);
            lastPackageName.set("");
        }
        return result;
    }

    @Override
    public final synchronized Object resolve(String packageName) {
        // A cache hit is decided by package name alone, separately for each thread.
        if (packageName.equals(lastPackageName.get())) {
            return cachedPackageInfo.get();
        }
        Object preparing = null;
        PackageManager packageManager = this.context.getPackageManager();
        try {
            // A missing package is logged and gives null. Any other RuntimeException leads to the
            // two-call retry, which writes or resets the cache on its own.
            preparing = packageManager.getPackageInfo(packageName, 20831);
            lastPackageName.set(packageName);
            cachedPackageInfo.set(preparing);
        } catch (PackageManager.NameNotFoundException e) {
            String msg = "getPackageInfo failed to find package: " + packageName + " with error: " + e.getMessage();
            NativeLog.logVerbose(msg);
            lastPackageName.set("");
        } catch (RuntimeException e2) {
            String message = "getPackageInfo failed for package: " + packageName + " with error: " + e2.getMessage();
            NativeLog.logVerbose(message);
            NativeLog.logVerbose("performing getPackageInfo call with split flags");
            preparing = getPackageInfoWithSplitFlags(packageName);
        }
        return preparing;
    }
}
