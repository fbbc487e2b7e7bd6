package com.talratia.otrf.values;

/**
 * A decimal or hexadecimal integer.
 */
public final class ResIntValue extends ResValue {
	public final int rawValue;

	public ResIntValue(int rawValue) {
		this.rawValue = rawValue;
	}

	public int getRawValue() {
		return rawValue;
	}

	@Override
	public String toString() {
		return Integer.toString(rawValue);
	}
}
