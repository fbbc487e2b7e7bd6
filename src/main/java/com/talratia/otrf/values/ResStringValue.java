package com.talratia.otrf.values;

public final class ResStringValue extends ResValue {
	public final String value;

	public ResStringValue(String value) {
		this.value = value;
	}

	public String toXmlValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
