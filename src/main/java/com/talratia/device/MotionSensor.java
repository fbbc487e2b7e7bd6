/*
 * Measures the device's orientation once, from the accelerometer and the magnetic field sensor,
 * and lets a worker thread block until the result is known. startListening zeroes the shared angle
 * array, clears the ready flag and registers one listener for both sensors. That listener keeps
 * the latest reading from each sensor and, once it has both, turns them into a rotation matrix and
 * three orientation angles. It stores the angles, unregisters itself and signals the condition
 * under the shared lock; awaitOrientation waits on that condition, and stopListening unregisters
 * if no result came.
 */
package com.talratia.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class MotionSensor
{
  public final int orientationLength = 3;
  /**
   * Holds the three angles from SensorManager.getOrientation, in radians. awaitOrientation returns
   * this array itself, so a later startListening zeroes what an earlier caller received.
   */
  public volatile double[] orientation = new double[3];
  public volatile boolean orientationReady = false;
  public SensorManager sensorManager = null;
  public MotionSensor.OrientationListener sensorListener = null;
  public final Lock lock = new ReentrantLock();
  public final Condition condition = this.lock.newCondition();

  public MotionSensor(Context context)
  {
    Log2.logVerbose("Enter");
    this.sensorManager = ((SensorManager)context.getSystemService("sensor"));
    this.sensorListener = new MotionSensor.OrientationListener();
  }

  /**
   * Registers the accelerometer first and the magnetic field sensor only if that worked. On any
   * failure it unregisters the listener from every sensor, so no half registration is left behind.
   * The listener's flags are reset first so that readings from an earlier run don't count.
   */
  private boolean registerListeners()
  {
    Log2.logVerbose("Enter");
    this.sensorListener.reset();
    // sensor type 1 is the accelerometer, type 2 the magnetic field sensor
    boolean registered = this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(1), 2);
    if (registered)
      registered = this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(2), 2);
    if (!registered)
    {
      Log2.logWarning("Failed to register motion listeners");
      this.sensorManager.unregisterListener(this.sensorListener);
    }
    return registered;
  }

  private void unregisterListeners()
  {
    Log2.logVerbose("Enter");
    this.sensorManager.unregisterListener(this.sensorListener);
  }

  /**
   * Returns null when the wait times out or is refused on the main thread. After a spurious wakeup
   * each wait restarts the full timeout, so the total wait can exceed timeoutMillis.
   */
  private double[] awaitOrientation(int timeoutMillis)
    throws InterruptedException
  {
    boolean timeout = false;
    Log2.logVerbose("Enter");
    this.lock.lock();
    try
    {
      while (true)
      {
        if (this.orientationReady)
          break;
        // Refuses to wait on the main thread and returns null unless a result is already ready.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
          Log2.logInfo("Cannot retrieve motion on main thread");
          timeout = true;
          break;
        }
        if (!this.condition.await(timeoutMillis, TimeUnit.MILLISECONDS))
        {
          Log2.logVerbose("Timeout");
          timeout = true;
          break;
        }
      }
    }
    finally
    {
      this.lock.unlock();
    }
    if ((timeout) || (!this.orientationReady))
      return null;
    return this.orientation;
  }

  private boolean startListening()
  {
    Log2.logVerbose("Enter");
    this.lock.lock();
    // Cleared under the lock so a waiter never sees angles from an earlier measurement while the
    // new one is pending.
    Arrays.fill(this.orientation, 0.0D);
    this.orientationReady = false;
    boolean registered = registerListeners();
    this.lock.unlock();
    return registered;
  }

  private boolean stopListening()
  {
    Log2.logVerbose("Enter");
    this.lock.lock();
    unregisterListeners();
    this.lock.unlock();
    // Always reports true.
    return true;
  }

  public final class OrientationListener
    implements SensorEventListener
  {
    /**
     * Sixteen floats give a 4x4 matrix, which getRotationMatrix accepts as well as 3x3; the
     * inclination output is not needed and is passed as null.
     */
    public volatile float[] rotationMatrix = new float[16];
    public volatile float[] magnetometerValues = new float[3];
    public volatile float[] accelerometerValues = new float[3];
    public boolean hasAccelerometer = false;
    public boolean hasMagnetometer = false;

    public OrientationListener()
    {
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public final void reset()
    {
      this.hasAccelerometer = false;
      this.hasMagnetometer = false;
    }

    @Override
    public final void onSensorChanged(SensorEvent event)
    {
      int type = event.sensor.getType();
      if (type == 1)
      {
        // Only the first three values of each event are copied, and the newest reading of each
        // sensor replaces the older one.
        System.arraycopy(event.values, 0, this.accelerometerValues, 0, 3);
        this.hasAccelerometer = true;
      }
      else if (type == 2)
      {
        System.arraycopy(event.values, 0, this.magnetometerValues, 0, 3);
        this.hasMagnetometer = true;
      }
      else
      {
        return;
      }
      // Both flags must be set since the last reset, so the first result needs at least one event
      // from each sensor.
      if ((this.hasAccelerometer) && (this.hasMagnetometer))
      {
        // When getRotationMatrix cannot build a matrix from these readings it returns false, and
        // the listener keeps waiting for the next event.
        if (!SensorManager.getRotationMatrix(this.rotationMatrix, null, this.accelerometerValues, this.magnetometerValues))
          return;
        float[] angles = new float[3];
        SensorManager.getOrientation(this.rotationMatrix, angles);
        Log2.logVerbose("Got orientation info = " + String.format("(%+.6f,%+.6f,%+.6f)", new Object[] { Float.valueOf(angles[0]), Float.valueOf(angles[1]), Float.valueOf(angles[2]) }));
        MotionSensor.this.lock.lock();
        try
        {
          for (int i = 0; i < 3; i++)
            MotionSensor.this.orientation[i] = angles[i];
          // Unregistering here makes the measurement one-shot. Setting the ready flag and waking
          // waiters in the same locked block means a waiter always reads all three angles
          // together.
          MotionSensor.this.unregisterListeners();
          MotionSensor.this.orientationReady = true;
          MotionSensor.this.condition.signalAll();
        }
        finally
        {
          MotionSensor.this.lock.unlock();
        }
      }
    }
  }
}
