/*
 * Finds the device location in steps. onPreExecute seeds bestLocation with the last known network
 * and GPS fixes. It then asks for one fresh update, from network or else GPS, which a queue
 * listener collects. doInBackground waits on that queue, either indefinitely or for params[0]
 * milliseconds, and merges the fix it gets through pickBetterLocation. finishLocation and
 * onCancelled unregister the listener. The public fields carry state from the UI-thread callbacks
 * to the background step.
 */
package web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Location permission is still checked at run time, and Android throws SecurityException if it is
 * missing.
 */
@SuppressLint("MissingPermission")
public class LastLocationTask extends AsyncTask {

    public LocationManager locationManager;
    public Location bestLocation;
    public final Context context;
    public LocationQueueListener listener;

    public LastLocationTask(Context context) {
        this.context = context;
    }

    /**
     * Returns the other fix when one is null. Otherwise the newer getTime wins. On equal times,
     * the fix that has an accuracy wins, then the one with the smaller accuracy radius, and a full
     * tie keeps lastFix. Example: fixes at times 1000 and 2000 pick the 2000 fix even if it is
     * less accurate.
     */
    public static Location pickBetterLocation(
            Location lastFix, Location location) {
        if (location == null) {
            return lastFix;
        } else if (lastFix == null) {
            return location;
        } else if (lastFix.getTime() > location.getTime()) {
            return lastFix;
        } else if (location.getTime() > lastFix.getTime()) {
            return location;
        } else if (lastFix.hasAccuracy() && !location.hasAccuracy()) {
            return lastFix;
        } else if (location.hasAccuracy() && !lastFix.hasAccuracy()) {
            return location;
        } else if (lastFix.getAccuracy() < location.getAccuracy()) {
            return lastFix;
        } else if (location.getAccuracy() < lastFix.getAccuracy()) {
            return location;
        } else {
            return lastFix;
        }
    }

    public final class LocationQueueListener implements LocationListener {
        /**
         * An unbounded queue that passes each fix from the callback thread to the background
         * thread.
         */
        public final BlockingQueue<Location> queue = new LinkedBlockingQueue<>();

        public BlockingQueue<Location> getQueue() {
            return queue;
        }

        @Override
        public void onLocationChanged(Location location) {
            queue.offer(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    }


    /**
     * A null Looper sends the callback to the calling thread's looper, which is the UI thread when
     * onPreExecute calls this.
     */
    public final void requestUpdate(String provider, LocationListener locationQueueListener) {
        locationManager.requestSingleUpdate(provider, locationQueueListener, null);
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            // With no params, take() blocks until a fix arrives. With a timeout, poll returns null
            // when time runs out, and pickBetterLocation then keeps the earlier fix.
            if (listener != null && params.length <= 0) {
            bestLocation = pickBetterLocation(bestLocation, listener.getQueue().take());
        } else if (listener != null) {
            // params[0] must be a boxed Integer, or this cast throws ClassCastException.
            int timeout = (int) params[0];
            bestLocation = pickBetterLocation(bestLocation, listener.getQueue().poll(timeout, TimeUnit.MILLISECONDS));
        } else {
            // A null listener means neither provider was enabled, so only the last known fixes are
            // returned.
            return bestLocation;
        }} catch (InterruptedException e) {
            // If the thread is interrupted, for example by cancel(true), the best fix found so far
            // is returned.
            return bestLocation;
        }
        return bestLocation;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Network is merged before GPS, but pickBetterLocation chooses by time and accuracy,
            // not by order.
            bestLocation =
                    pickBetterLocation(bestLocation,
                            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            bestLocation =
                    pickBetterLocation(bestLocation,
                            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));


            // Only one provider is asked for a fresh fix, with network first. If both are off,
            // listener stays null.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                listener = new LocationQueueListener();
                requestUpdate(LocationManager.NETWORK_PROVIDER, listener);
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                listener = new LocationQueueListener();
                requestUpdate(LocationManager.GPS_PROVIDER, listener);
            }
        }
    }

    /**
     * This does not override onPostExecute, so callers must invoke it themselves to unregister the
     * listener.
     */
    public void finishLocation(Location location) {
        super.onPostExecute(location);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // The listener is removed so that a pending single update is not delivered after
        // cancellation.
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

}
