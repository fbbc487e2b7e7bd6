/*
 * Builds a Google Play services location client entirely through reflection, so this class
 * compiles without that library, and the constructor throws if the library's classes are absent.
 * The constructor creates one dynamic proxy that implements both connection-callback interfaces.
 * Whenever Play services calls the proxy back, it wakes any thread waiting on the shared lock's
 * condition. connect starts the client, and getLocation waits on that condition while the client
 * reports it is still connecting. If the client is then connected, getLocation reads the fused
 * provider's last known location. After construction, every reflective call catches its exceptions
 * and yields false or null instead.
 */
package com.talratia.device;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class GmsLocationProvider implements LocationProvider {

    /**
     * Any missing Play services class, method or field surfaces as one of the declared exceptions
     * and no instance is created. A successful run leaves gmsClient built but not connected.
     */
    public GmsLocationProvider(Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Log2.logVerbose("Enter");
        
        Class<?> gapiClientOnConnFailedListener = Class.forName("com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener");
        Class<?> gapiClientConnCallbacks = Class.forName("com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks");
        Class<?> gmsLocationServices = Class.forName("com.google.android.gms.location.LocationServices");
        Class<?> gapiBuilder = Class.forName("com.google.android.gms.common.api.GoogleApiClient$Builder");
        // One proxy is registered both as the failure listener and as the connection callbacks, so
        // every callback method of either interface reaches handleCall.
        Object listenerClient = Proxy.newProxyInstance(
                gapiClientConnCallbacks.getClassLoader(),
                new Class<?>[] {gapiClientOnConnFailedListener, gapiClientConnCallbacks},
                new ProxyHandler() {
                    // Whichever callback fires (connected, suspended or failed), it only wakes
                    // waiters, and getLocation then rechecks the client state itself. Returning
                    // null fits these callbacks, which return nothing.
                    @Override
                    public Object handleCall(final Method method) {
                        Log2.logVerbose(method.getName());
                        // signalAll must be called while holding this lock, otherwise
                        // ReentrantLock's condition throws IllegalMonitorStateException.
                        lock.lock();
                        try {
                            condition.signalAll();
                        } finally {
                            lock.unlock();
                        }
                        return null;
                    }
                });
        
        Constructor<?> builderConstructor = gapiBuilder.getConstructor(Context.class);
        Object gmsBuilder = null;
        if (builderConstructor != null) {
            Log2.logVerbose("Creating Google Services Location client...");
            gmsBuilder = builderConstructor.newInstance(context);
        }
        Method method = gmsBuilder.getClass().getMethod("addOnConnectionFailedListener", gapiClientOnConnFailedListener);
        method.invoke(gmsBuilder, listenerClient);
        method = gapiBuilder.getMethod("addConnectionCallbacks", gapiClientConnCallbacks);
        method.invoke(gmsBuilder, listenerClient);
        method = gmsBuilder.getClass().getMethod("addApi", Class.forName("com.google.android.gms.common.api.Api"));
        // LocationServices.API is a static field, so it is read with a null receiver.
        method.invoke(gmsBuilder, gmsLocationServices.getField("API").get(null));
        
        gmsClient = gmsBuilder.getClass().getMethod("build").invoke(gmsBuilder);
    }

    @Override
    public Location getLocation(int durationInMillis) throws InterruptedException {
        Location location = null;
        // A null client, or any exit from the wait below without a connected client, gives a null
        // result.
        if (gmsClient != null) {
            // set when waiting for the connection ended before it was done
            boolean timeout = false;
            lock.lock();
            try {
                // The client state is checked while holding the lock, and the callback must take
                // the same lock before signalling. A signal sent between this check and await
                // therefore waits until await releases the lock, and is not lost.
                while (isConnecting()) {
                    Looper mainLooper = Looper.getMainLooper();
                    Thread mainLooperThread = mainLooper.getThread();
                    Thread currentThread = Thread.currentThread();
                    // Waiting on the main thread is refused and counted as a timeout, so the call
                    // returns null at once.
                    if (mainLooperThread == currentThread) {
                        Log2.logInfo("Cannot retrieve location on main thread");
                        timeout = true;
                        break;
                    }
                    // Each await gets the full duration, so a wakeup while the client is still
                    // connecting restarts the wait. For example, with 5000 ms, two wakeups can
                    // stretch the total wait past 5000 ms. A false return means the time ran out.
                    if (!condition.await(durationInMillis, TimeUnit.MILLISECONDS)) {
                        Log2.logVerbose("Timeout");
                        timeout = true;
                        break;
                    }
                }
            } finally {
                lock.unlock();
            }
            // If connect was never called, isConnecting is false at once, the loop is skipped, and
            // isConnected being false returns null without waiting.
            if (!timeout && isConnected()) {
                location = getLastKnownLocation();
            }
        }
        return location;
    }

    @Override
    public boolean connect() {
        Log2.logVerbose("Enter");
        boolean connected = false;
        if (gmsClient != null) {
            try {
                // connect returns before the connection finishes. True only means the reflective
                // call did not throw; completion arrives through the proxy callbacks.
                gmsClient.getClass().getMethod("connect").invoke(gmsClient);
                connected = true;
            } catch (Exception e) {
                Log2.logVerbose("failure to connect to google location service: " + e.getMessage());
            }
        }
        return connected;
    }

    @Override
    public boolean disconnect() {
        Log2.logVerbose("Enter");
        boolean disconnected = false;
        if (gmsClient != null) {
            try {
                gmsClient.getClass().getMethod("disconnect").invoke(gmsClient);
                disconnected = true;
            } catch (Exception e) {
                Log2.logVerbose("failure to disconnect from google location service: " + e.getMessage());
            }
        }
        return disconnected;
    }
    
    private Location getLastKnownLocation() {
        Location location = null;
        try {
            Class<?> gmlsLocationServices = Class.forName("com.google.android.gms.location.LocationServices");
            Class<?> gmsFusedLocationProvider = Class.forName("com.google.android.gms.location.FusedLocationProviderApi");
            Object fusedLocationApi = gmlsLocationServices.getField("FusedLocationApi").get(null);
            Method method = null;
            // The method is matched by name alone, taking the first public match. If none matches,
            // method stays null, and the invoke throws a NullPointerException that the catch turns
            // into a null location.
            for (Method m : gmsFusedLocationProvider.getMethods()) {
                if ("getLastLocation".equals(m.getName())) {
                    method = m;
                    break;
                }
            }
            location = (Location) method.invoke(fusedLocationApi, gmsClient);
        } catch (Exception e) {
            Log2.logVerbose("Failed to invoke getLastLocation: " + e.getMessage());
        }
        return location;
    }
    
    private boolean isConnected() {
        boolean connected = false;
        try {
            // A failed lookup or call leaves false, so getLocation treats the client as not
            // connected.
            connected = (Boolean) gmsClient.getClass().getMethod("isConnected").invoke(gmsClient);
        } catch (Exception e) {
            Log2.logVerbose("Failed to invoke isConnected: " + e.getMessage());
        }
        return connected;
    }
    
    private boolean isConnecting() {
        boolean connecting = false;
        try {
            // A failure returns false, which ends getLocation's wait loop at once.
            connecting = (Boolean) gmsClient.getClass().getMethod("isConnecting").invoke(gmsClient);
        } catch (Exception e) {
            Log2.logVerbose("Failed to invoke isConnected: " + e.getMessage());
        }
        return connecting;
    }

    /**
     * The lock and condition link the waiting getLocation to the proxy callbacks. Field
     * initialisers run before the constructor body, so both exist when the proxy is built.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    /**
     * volatile, so a client built on one thread is visible to connect or getLocation on another.
     */
    private volatile Object gmsClient;
    
    
    /**
     * Declared as an inner class, not static, so the anonymous subclass can use the outer lock and
     * condition. It answers hashCode, equals and toString itself and passes every other proxied
     * call to handleCall.
     */
    public abstract class ProxyHandler implements java.lang.reflect.InvocationHandler {
        
        public abstract Object handleCall(final Method method);

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public final Object invoke(final Object proxy, final Method method, Object[] args) {
            // Proxies pass null args for methods with no arguments. Substituting an empty array
            // lets the length checks below run.
            final Object EMPTY_ARGS[] = {};
            if (null == args) {
                args = EMPTY_ARGS;
            }

            if ((args.length == 0) && (method.getName().equals("hashCode"))) {
                return this.hashCode();
            } else if ((args.length == 1) && (method.getName().equals("equals")) && (method.getParameterTypes()[0] == Object.class)) {
                final Object obj = args[0];
                if (obj == null) return false;
                if (proxy == obj) return true;

                // Once past this check, obj is a proxy, so objNotProxy below is always false.
                if (!Proxy.isProxyClass(obj.getClass())) return false;
                InvocationHandler handler = Proxy.getInvocationHandler(obj);

                final Class<? extends Object> objClass = proxy.getClass();

                final boolean objClassNotProxy = (objClass.isInstance(obj) == false);
                final boolean objNotProxy = (Proxy.isProxyClass(obj.getClass()) == false);
                final boolean notSameInterfaces = (Arrays.equals(obj.getClass().getInterfaces(), objClass.getInterfaces()) == false);
                // False only when obj is not an instance of this proxy's class and its interface
                // list differs. Otherwise the two handlers are compared with equals, which is
                // identity. For example, another provider's proxy with the same interfaces has a
                // different handler and compares unequal.
                return (objClassNotProxy && (objNotProxy || notSameInterfaces)) ? false : equals(handler);
            } else if ((args.length == 0) && (method.getName().equals("toString")))
                return this.toString();

            // Any other method, with any arguments, goes to handleCall, which receives only the
            // Method.
            return handleCall(method);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

}
