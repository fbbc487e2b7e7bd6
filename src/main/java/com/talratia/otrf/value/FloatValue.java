package com.talratia.otrf.value;

public final class FloatValue extends ElementValue {
	public final float value;

	public FloatValue(float value) {
		super(0x10);
		this.value = value;
	}

	public float getValue() {
		return value;
	}
}
