/*
 * Declares one callback method, onComplete, which takes no arguments and returns no result, for
 * implementers to supply.
 */
package com.talratia.taz.scanner;

public interface ScanCallback {

	public void onComplete();

}
