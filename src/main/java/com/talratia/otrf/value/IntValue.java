package com.talratia.otrf.value;

public final class IntValue extends ElementValue {
	public final int value;

	public IntValue(int value) {
		super(0x04);
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
