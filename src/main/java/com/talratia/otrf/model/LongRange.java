package com.talratia.otrf.model;

/**
 * A span of offsets: min is the first, max the one after the last.
 */
public final class LongRange {
	public final long min;
	public final long max;

	public LongRange(long min, long max) {
		this.min = min;
		this.max = max;
	}

	public long getMin() {
		return min;
	}

	public long getMax() {
		return max;
	}
}
