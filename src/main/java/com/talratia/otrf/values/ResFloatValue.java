package com.talratia.otrf.values;

/**
 * A float, kept as its raw bits.
 */
public final class ResFloatValue extends ResValue {
	public final int rawValue;

	public ResFloatValue(int rawValue) {
		this.rawValue = rawValue;
	}

	public int getRawValue() {
		return rawValue;
	}

	@Override
	public String toString() {
		return Float.toString(Float.intBitsToFloat(rawValue));
	}
}
