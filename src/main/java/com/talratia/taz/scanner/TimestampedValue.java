package com.talratia.taz.scanner;

/**
 * A value with a timestamp
 *
 */
public abstract class TimestampedValue {

	/**
	 * Time value of when this sample was taken
	 */
	public final long timestamp;

	/**
	 * Create a sample with a timestamp
	 *
	 * @param timestamp time of the sample
	 */
	public TimestampedValue(long timestamp) {
		// Stored unchanged; no unit or clock is enforced here, so callers decide what the value
		// means.
		this.timestamp = timestamp;
	}

	/**
	 * @return the timestamp when this sample was taken
	 */
	private long getTimestamp() {
		return timestamp;
	}

}
