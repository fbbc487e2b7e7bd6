package com.talratia.otrf.value;

public final class BooleanValue extends ElementValue {
	public final boolean value;

	public BooleanValue(boolean value) {
		super(0x1f);
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}
}
