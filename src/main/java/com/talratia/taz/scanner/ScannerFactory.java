/*
 * Builds the scanner for one ScanType with the given context and registers it with the manager,
 * which drops it if it reports itself unavailable; that boolean result is discarded.
 */
package com.talratia.taz.scanner;

import com.talratia.device.Log2;

public final class ScannerFactory {
    public static void addScanner(ScannerContext context, ScanManager manager, ScanType type) {
        switch (type) {
            case SETTINGS:
                manager.registerScanner(new SettingsScanner(context));
                return;
            case PERFORMANCE:
                manager.registerScanner(new PerformanceScanner(context));
                return;
            case CONNECTIVITY:
                manager.registerScanner(new ConnectivityScanner(context));
                return;
            case ENVIRONMENT:
                manager.registerScanner(new EnvironmentScanner(context));
                return;
            case MOTION:
                manager.registerScanner(new MotionSensorScanner(context));
                return;
            case TOUCH:
                TouchScanner touchScanner = new TouchScanner(context, manager);
                manager.registerScanner(touchScanner);
                // The touch scanner also becomes a manager listener, and this happens even when
                // registerScanner rejected it.
                manager.listeners.add(touchScanner);
                return;
            case STEPS:
                manager.registerScanner(new StepsScanner(context));
                return;
            default:
                // Only a ScanType constant with no case above reaches this log.
                Log2.logVerbose("Scanner:  " + type.toString() + "  was not found");
                return;
        }
    }
}
