/*
 * Starts with an empty label and STATUS_OK. isActive is true for any other status, such as
 * STATUS_ERROR (-100).
 */
package com.talratia.device;

/**
 * Base class holding a label and a status.
 */

public class SensorBase {

	public String label;

	public int status;

	public static final int STATUS_OK = 0;

	public static final int STATUS_ERROR = -100;

	public SensorBase() {
		label = "";
		status = STATUS_OK;
	}

	private String getLabel() {
		return label;
	}

	private int getStatus() {
		return status;
	}

	private boolean isActive() {
		return (status != STATUS_OK);
	}
}
