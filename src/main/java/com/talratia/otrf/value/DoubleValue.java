package com.talratia.otrf.value;

public final class DoubleValue extends ElementValue {
	public final double value;

	public DoubleValue(double value) {
		super(0x11);
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
