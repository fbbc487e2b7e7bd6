/*
 * Holds the registered scanners and runs one timed scan over them. registerScanner keys available
 * scanners by name, so a second scanner with the same name replaces the first. scanAndWait starts
 * each with a ResultCollector writing into the shared results object, posts a ScanCompletion on
 * the context's handler after the delay, and blocks until that completion delivers results.
 */
package com.talratia.taz.scanner;

import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ScanManager {
    public JSONObject results;
    public ScannerContext context = null;
    /**
     * ScannerFactory adds the touch scanner here; refreshListeners calls onComplete on each.
     */
    public Set<ScanCallback> listeners = new HashSet();
    public Map<String, Scanner> scanners = new HashMap();
    public final String TAG = ScanManager.class.getSimpleName();

    public ScanManager(ScannerContext context) {
        this.context = context;
        this.results = new JSONObject();
    }

    private void addListener(ScanCallback cb) {
        this.listeners.add(cb);
    }

    void refreshListeners() {
        for (ScanCallback listener : this.listeners) {
            listener.onComplete();
        }
    }

    private void startScanners() {
        for (Scanner scanner : this.scanners.values()) {
            scanner.collect(new ResultCollector(this, scanner));
        }
    }

    private void postCallback(ResultCallback cb, int scanDurationMillis) {
        Handler handler;
        if (this.context != null && (handler = this.context.getHandler()) != null) {
            handler.postDelayed(new ScanCompletion(this, cb), scanDurationMillis);
        }
    }

    // Starts all scanners and blocks until the delayed completion has delivered the results.
    public final JSONObject scanAndWait(int scanDurationMillis) throws InterruptedException {
        // The context must supply a handler, and this must not run on that handler's thread, since
        // that thread delivers the completion that ends the wait.
        startScanners();
        final AtomicReference<JSONObject> result = new AtomicReference<>();
        postCallback(new ResultCallback() {
            @Override
            public final void onResult(JSONObject results) {
                synchronized (result) {
                    result.set(results);
                    result.notify();
                }
            }
        }, scanDurationMillis);
        synchronized (result) {
            // The loop rechecks under the lock, so a completion that ran before wait, or a
            // spurious wakeup, still ends correctly.
            while (result.get() == null) {
                result.wait();
            }
        }
        return result.get();
    }

    public final boolean registerScanner(Scanner scanner) {
        if (!scanner.isAvailable()) {
            return false;
        }
        this.scanners.put(scanner.getName(), scanner);
        return true;
    }
}
