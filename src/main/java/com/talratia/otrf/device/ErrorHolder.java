/*
 * Base class holding an instance error code and message, where zero means no error, plus private
 * accessors and shared static error values.
 */
package com.talratia.otrf.device;

public class ErrorHolder {
	
	public static int errorCount;
	public static int GENERIC_ERROR = -100;
	public int errorCode = 0;
	public String errorMessage = "";

	private String getErrorMessage() {
		return errorMessage;
	}

	private int getErrorCode() {
		return errorCode;
	}

	private boolean hasError() {
		return (errorCode != 0 ? true : false);
	}
}
