package com.talratia.otrf.value;

public final class CharValue extends ElementValue {
	public final char value;

	public CharValue(char value) {
		super(0x03);
		this.value = value;
	}

	public char getValue() {
		return value;
	}
}
