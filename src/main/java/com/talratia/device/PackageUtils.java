package com.talratia.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.talratia.taz.detection.ReceiverInfo;
import com.talratia.taz.detection.ReceiverLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Package related utilities
 * <p/>
 * Extends the {@link SensorBase}.
 */
final public class PackageUtils extends SensorBase {

	/**
	 * Gets the user friendly name of the given package.
	 * @param context Your application's context.
	 * @param packageName The package name.
	 * @return The application name if exists. otherwise return empty string.
	 */
	public static String getAppLabel(Context context, String packageName) {
		// Returns an empty string, never null, when the package is not installed.
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(packageName, 0);
			// Depends on the label returned being a String; the cast is not checked first.
			String applicationName = (String) packageManager
					.getApplicationLabel(applicationInfo);
			return applicationName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
	/**
	 * Detects if non-market application installation is enabled
	 *
	 * @param context Your application's context.
	 * @return true if non-market application installation is enabled
	 */
	public static boolean isNonMarketAppsEnabled(Context context) {
		// A missing setting reads as 0, so absent means disabled; only values above 0 count as
		// enabled.
		return Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0;
	}

	/**
	 * Returns null, not an empty array, when no receiver is found; callers must check for null.
	 */
	public static ReceiverInfo[] getBootCompletedReceivers(Context context) {
	    List<ReceiverInfo> receiversList = ReceiverLookup.queryReceivers(context, Intent.ACTION_BOOT_COMPLETED);
	    ReceiverInfo[] results = null;
	    int size = receiversList.size();
		if (size > 0) {
		    results = new ReceiverInfo[size];
		    receiversList.toArray(results);
		}
		return results;
	}

	public static String[] getInstalledPackageNames(Context context) {
		// Flags 0 ask for basic package info only. Names come back in the order the package
		// manager gives, with no sorting or de-duplication.
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		List<String> packageNamesList = new ArrayList<String>(installedPackages.size());
		for(PackageInfo packageInfo : installedPackages) {
			packageNamesList.add(packageInfo.packageName);
		}
		String[] packageNames = new String[packageNamesList.size()];
		packageNamesList.toArray(packageNames);
		return packageNames;
	}
}
