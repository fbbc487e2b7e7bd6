/*
 * Fetches one location fix from the platform location manager and lets a worker thread block until
 * it arrives. connect clears the stored fix and registers a single-update request whose callbacks
 * run on the main looper. The inner listener then stores the fix, sets the available flag, wakes
 * waiters and unregisters itself, all under the shared lock. getLocation waits on the condition
 * for that flag, and disconnect removes the request if no fix came.
 */
package com.talratia.device;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class LocationManagerProvider
  implements LocationProvider
{
  /**
   * Set only by the listener and cleared by connect; it is volatile because getLocation reads it
   * again after releasing the lock.
   */
  public volatile boolean available = false;
  public volatile Location location = null;
  public LocationManagerProvider.SingleLocationListener listener = null;
  public LocationManager locationManager = null;
  public final Lock lock = new ReentrantLock();
  /**
   * Signalled by the listener once a fix is stored; getLocation waits on it while holding the
   * lock.
   */
  public final Condition locationCondition = this.lock.newCondition();

  public LocationManagerProvider(Context context)
  {
    Log2.logVerbose("Enter");
    this.locationManager = ((LocationManager)context.getSystemService("location"));
    this.listener = new LocationManagerProvider.SingleLocationListener();
  }

  /**
   * Asks for exactly one update, delivered on the main looper. It returns false instead of
   * throwing when the platform rejects the arguments or the location permission is missing,
   * logging the reason.
   */
  private boolean requestSingleUpdate()
  {
    Log2.logVerbose("Enter");
    Criteria criteria = new Criteria();
    criteria.setAccuracy(2);
    try
    {
      this.locationManager.requestSingleUpdate(criteria, this.listener, Looper.getMainLooper());
      return true;
    }
    catch (IllegalArgumentException e)
    {
      Log2.logWarning("requestSingleUpdate: " + e.getMessage());
    }
    catch (SecurityException e)
    {
      Log2.logWarning("requestSingleUpdate: " + e.getMessage());
    }
    Log2.logWarning("Failed to register location listener");
    return false;
  }

  /**
   * Cancels the listener's registration. It is called from disconnect and by the listener itself
   * after its fix, and returns false if the platform rejects the listener.
   */
  private boolean removeUpdates()
  {
    Log2.logVerbose("Enter");
    try
    {
      this.locationManager.removeUpdates(this.listener);
      return true;
    }
    catch (IllegalArgumentException e)
    {
      Log2.logWarning("remove updates: " + e.getMessage());
    }
    return false;
  }

  @Override
  public final Location getLocation(int durationInMillis)
    throws InterruptedException
  {
    boolean timeout = false;
    this.lock.lock();
    try
    {
      while (true)
      {
        if (this.available)
          break;
        // The listener runs on the main looper's thread, so waiting here on that thread would
        // block the very callback that signals the condition; it gives up at once and returns null
        // instead.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
          Log2.logInfo("Cannot retrieve location on main thread");
          timeout = true;
          break;
        }
        // The timeout restarts after a spurious wakeup, so the total wait can exceed durationInMillis
        // milliseconds.
        if (!this.locationCondition.await(durationInMillis, TimeUnit.MILLISECONDS))
        {
          Log2.logVerbose("Timeout");
          timeout = true;
          break;
        }
      }
    }
    finally
    {
      // Runs even when await throws InterruptedException, so an interrupted waiter never leaves
      // the lock held.
      this.lock.unlock();
    }
    // Any timeout or main-thread refusal yields null, even if a fix lands just after the lock is
    // released.
    if ((timeout) || (!this.available))
      return null;
    return this.location;
  }

  @Override
  public final boolean connect()
  {
    boolean registered = false;
    Log2.logVerbose("Enter");
    this.lock.lock();
    // Clearing the old fix and registering the new request both happen under the lock, so a waiter
    // cannot pick up a fix from an earlier request.
    this.available = registered;
    this.location = null;
    if (requestSingleUpdate())
      registered = true;
    this.lock.unlock();
    return registered;
  }

  @Override
  public final boolean disconnect()
  {
    Log2.logVerbose("Enter");
    this.lock.lock();
    removeUpdates();
    this.lock.unlock();
    return true;
  }

  public final class SingleLocationListener
    implements LocationListener
  {
    public SingleLocationListener()
    {
    }

    @Override
    public final void onLocationChanged(Location location)
    {
      Log2.logVerbose("Enter");
      LocationManagerProvider.this.lock.lock();
      LocationManagerProvider.this.location = location;
      LocationManagerProvider.this.available = true;
      LocationManagerProvider.this.locationCondition.signalAll();
      LocationManagerProvider.this.removeUpdates();
      LocationManagerProvider.this.lock.unlock();
    }

    @Override
    public final void onProviderDisabled(String provider)
    {
    }

    @Override
    public final void onProviderEnabled(String provider)
    {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
    }
  }
}
