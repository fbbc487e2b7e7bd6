package com.talratia.otrf.exception;

/**
 * A resource table that cannot be read or a value that cannot be written out.
 */
public class AndrolibException extends Exception {

	public AndrolibException(String message) {
		super(message);
	}

	public AndrolibException(String message, Throwable cause) {
		super(message, cause);
	}
}
