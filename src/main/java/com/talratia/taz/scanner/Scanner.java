/*
 * Contract ScanManager uses to start, identify, filter and stop each scanner.
 */
package com.talratia.taz.scanner;

public interface Scanner {
    void collect(ResultCallback resultCallback);

    String getName();

    boolean isAvailable();

    void stop();
}
