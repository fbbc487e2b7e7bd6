/*
 * Ends a scan when posted: it stops every registered scanner, clears the context's activity, then
 * hands the manager's results object to the callback.
 */
package com.talratia.taz.scanner;

public final class ScanCompletion implements Runnable {
    public final ResultCallback cb;
    public final ScanManager outer;

    public ScanCompletion(ScanManager scanManager, ResultCallback cb) {
        this.outer = scanManager;
        this.cb = cb;
    }

    @Override
    public final void run() {
        for (Scanner scanner : this.outer.scanners.values()) {
            scanner.stop();
        }
        this.outer.context.setActivity(null);
        this.cb.onResult(this.outer.results);
    }
}
