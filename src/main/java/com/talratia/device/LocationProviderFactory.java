package com.talratia.device;

import android.content.Context;

import java.lang.reflect.Method;

public final class LocationProviderFactory {

	/**
	 * Play services is reached through reflection, so this also runs when it is absent. Any
	 * failure there, or in building GmsLocationProvider, falls back to LocationManagerProvider, so the
	 * result is never null.
	 */
	public static LocationProvider createLocationProvider(final Context appContext) {
		boolean isGmsClientReady = false;
		try {
			Class<?> locationClient = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
			Method method = locationClient.getMethod("isGooglePlayServicesAvailable", new Class[] { Context.class });
			int status = ((Integer) method.invoke(null, new Object[] { appContext })).intValue();
			// 0 is ConnectionResult.SUCCESS
			isGmsClientReady = status == 0;
		} catch (final Exception e) {
			Log2.logVerbose(e.toString());
		}
		LocationProvider locProvider = null;
		if (isGmsClientReady) {
			try {
				locProvider = new GmsLocationProvider(appContext);
				Log2.logDebug("using google play services");
			} catch (final Exception e) {
				Log2.logVerbose(e.toString());
			}
		}
		if (locProvider == null) {
			Log2.logDebug("using location manager");
			locProvider = new LocationManagerProvider(appContext);
		}
		return locProvider;
	}

}
