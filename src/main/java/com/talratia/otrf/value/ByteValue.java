package com.talratia.otrf.value;

public final class ByteValue extends ElementValue {
	public final byte value;

	public ByteValue(byte value) {
		super(0x00);
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
}
