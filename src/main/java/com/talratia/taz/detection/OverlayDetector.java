/*
 * Records overlay detections by taking the current time, the process start time and the foreground
 * package, then either passing them to a native routine or storing them as JSON, keyed by package,
 * in an encrypted "OVERLAY" entry. startDetection runs each check on a shared cached pool or on a
 * new thread, and shutdownExecutor drains that pool and replaces it. The static lock serializes
 * reading, writing and deleting the entry.
 */
package com.talratia.taz.detection;

import android.content.Context;
import android.os.Process;

import com.talratia.tas.atasImpl;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public final class OverlayDetector
{

    /**
     * Not final because shutdownExecutor replaces it, so tasks submitted after a shutdown go to
     * the new pool.
     */
    public static ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newCachedThreadPool();
    public static final Lock lock = new ReentrantLock();
    
    public static final String overlayPkgKey = "Overlay_PKG";
    public static final String overlayTimeKey = "Overlay_Time";
    public static final String processCreationTimeKey = "Process_Creation_Time";

    /**
     * Report overlay being detected
     *
     * @return overlay cause id
     */
    public static int reportOverlay(
        Context mContext,
        String foregroundPkg,
        long overlayTime,
        long processCreationTime,
        boolean atas)
    {
        // Returned unchanged when the native routine is not used or cannot be linked, so stored
        // detections report -7.
        int overlayCause = -7;

            try
            {
            	if (!atas){
                    saveOverlayDetectionData(mContext, foregroundPkg, overlayTime, processCreationTime);
                }else{
                    overlayCause = a(foregroundPkg, overlayTime, processCreationTime); // native call
                }
            }
            catch(UnsatisfiedLinkError e)
            {
                // If the native library is not linked, the detection is stored instead of dropped.
                saveOverlayDetectionData(mContext, foregroundPkg, overlayTime, processCreationTime);
            }

        return overlayCause;
    }

    public native static int a(String foregroundPkg, long overlayTime, long processCreationTime);
    
    /**
     * Shutdown the executor
     *
     * @param terminationTimeout
     */
    public static void shutdownExecutor(int terminationTimeout)
    {
        executor.shutdown();

        try
        {
            // Waits at most terminationTimeout seconds, because shutdown does not cancel tasks
            // that are already running.
            executor.awaitTermination(terminationTimeout, TimeUnit.SECONDS);
        }
        catch(InterruptedException ie)
        {
            String message = "Exception : \n" + ie.getMessage();
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }

        // A fresh pool lets later startDetection calls run instead of being rejected by the pool
        // that was shut down.
        executor = (ThreadPoolExecutor)Executors.newCachedThreadPool();
    }

    /*
     * Start detection thread
     * If executor used - ThreadPoolExecutor will be used
     */
    public static void startDetection(Context context)
    {
        // The atas availability flag also picks the thread: true submits to the pool, and false
        // starts a new thread.
        OverlayCheckTask detectionTask = new OverlayCheckTask(atasImpl.isAvailable(), context);

        if(!detectionTask.useExecutor)
        {
            new Thread(detectionTask).start();
        }
        else
        {
            try
            {
                executor.execute(detectionTask);
            }
            catch(RejectedExecutionException e)
            {
                // Clearing the flag also makes this task's detectOverlay call take the storing
                // path rather than the native one.
                detectionTask.useExecutor = false;
                new Thread(detectionTask).start();
            }
        }
    }

    /*
     * The outermost run() of Runnable for Overlay thread
     */
    public static final class OverlayCheckTask implements Runnable
    {
        public boolean useExecutor;
        public Context context;

        public OverlayCheckTask(boolean executor, Context c)
        {
            useExecutor = executor;
            context = c;
        }

        // Use the detection mechanism we chose
        @Override
        public final void run()
        {
            detectOverlay(context, useExecutor);
        }
    }

    /**
     * Save current detected overlay under the "OVERLAY" entry
     *
     * @param context
     * @param foregroundPkg
     * @param overlayTime
     * @param processCreationTime
     */
    public static void saveOverlayDetectionData(Context context, String foregroundPkg, long overlayTime, long processCreationTime) {
    	lock.lock();
    	String message = "IN saveOverlayDetectionData foregroundPkg is: " + foregroundPkg + " overlayTime is: " + overlayTime
    			+ " processCreationTime is: " + processCreationTime;
    	JSONObject rootOverlayObj = null;
    	try {
    		lock.lock();
    		// Stored text is used only when the result code is 0, and text that fails to parse
    		// sends control to the catch, which starts an empty root object.
    		CryptoStore.CryptoResult res =  CryptoStore.readDecrypted(context, "OVERLAY");
    		String currentJsonString = "";
    		if (res.getCode() == 0) {
    			currentJsonString = res.getData();
    		}
    		lock.unlock();
    		rootOverlayObj = new JSONObject(currentJsonString);

    	} catch (JSONException e) {
    		rootOverlayObj = new JSONObject();
    	}
    	try {
    		JSONObject currOverlay = new JSONObject();
    		currOverlay.put(overlayPkgKey, foregroundPkg);
    		currOverlay.put(overlayTimeKey, overlayTime);
    		currOverlay.put(processCreationTimeKey, processCreationTime);
    		// Records are keyed by package, so two reports for the same package leave one record
    		// holding the later times.
    		rootOverlayObj.put(foregroundPkg, currOverlay);
    		// The whole map is read and rewritten while the outer lock is held, so concurrent
    		// saves through this class cannot drop each other's entries.
    		CryptoStore.storeEncrypted(context, "OVERLAY", rootOverlayObj.toString());

    	} catch (JSONException je) {
        } finally {
        	lock.unlock();
        }
    }
	
    public static void detectOverlay(Context context, boolean atas)
    {

        long timeOverlay = System.currentTimeMillis();
        File proc = new File("/proc/" + Process.myPid());
        // The modification time of this process's /proc directory serves as its creation time.
        long procCreationTime = proc.lastModified();

        String foregroundPkg = ForegroundPackage.getForegroundPackage(context);
        // An empty package name means no foreground package was found, so nothing is reported.
        if (!(foregroundPkg.equals("")))
        {
            reportOverlay(context, foregroundPkg, timeOverlay, procCreationTime, atas);
        }

    }

    /**
     * Returns the stored JSON text, or an empty string when the read result code is not 0.
     */
    public static String readOverlayData(Context c){
    	lock.lock();
    	CryptoStore.CryptoResult res = CryptoStore.readDecrypted(c, "OVERLAY");
    	String currentJsonString = "";
    	if (res.getCode() == 0) {
			currentJsonString = res.getData();
		}
    	lock.unlock();
		return currentJsonString;
    }
    
	/**
	 * Performs the same steps as detectOverlay on the calling thread.
	 */
	public static void detectOverlayCurrent(Context context, boolean atas)
    {
        long timeOverlay = System.currentTimeMillis();
        File proc = new File("/proc/" + Process.myPid());
        long procCreationTime = proc.lastModified();

        String foregroundPkg = ForegroundPackage.getForegroundPackage(context);
        if (!(foregroundPkg.equals("")))
        {
            reportOverlay(context, foregroundPkg, timeOverlay, procCreationTime, atas);
        }

    }
    
	/**
	 * Deletes the whole entry under the lock, so the deletion cannot interleave with a save.
	 */
	public static void clearOverlayData(Context c){
		lock.lock();
		CryptoStore.deleteFile(c, "OVERLAY");
		lock.unlock();
	}
}
