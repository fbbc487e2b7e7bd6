package com.talratia.otrf.values;

/**
 * A boolean: 0 is false, anything else true.
 */
public final class ResBoolValue extends ResValue {
	public final int rawValue;

	public ResBoolValue(int rawValue) {
		this.rawValue = rawValue;
	}

	public int getRawValue() {
		return rawValue;
	}

	@Override
	public String toString() {
		return rawValue != 0 ? "true" : "false";
	}
}
