/*
 * Location source whose getLocation takes a wait limit in milliseconds.
 */
package com.talratia.device;

import android.location.Location;

public interface LocationProvider {
	public boolean connect();
	public boolean disconnect();
	public Location getLocation(int durationInMillis) throws InterruptedException;
}
