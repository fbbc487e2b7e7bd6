package com.talratia.otrf.values;

/**
 * A color, stored as ARGB whatever form it was written in.
 */
public final class ResColorValue extends ResValue {
	public final int rawValue;

	public ResColorValue(int rawValue) {
		this.rawValue = rawValue;
	}

	public String toXmlValue() {
		return String.format("#%08x", rawValue);
	}

	@Override
	public String toString() {
		return toXmlValue();
	}
}
