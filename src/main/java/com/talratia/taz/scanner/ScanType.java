/*
 * Kinds of scanner that ScannerFactory can build and register.
 */
package com.talratia.taz.scanner;

public enum ScanType {
    SETTINGS,
    PERFORMANCE,
    CONNECTIVITY,
    ENVIRONMENT,
    MOTION,
    TOUCH,
    STEPS
}
