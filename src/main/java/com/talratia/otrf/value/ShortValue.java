package com.talratia.otrf.value;

public final class ShortValue extends ElementValue {
	public final short value;

	public ShortValue(short value) {
		super(0x02);
		this.value = value;
	}

	public short getValue() {
		return value;
	}
}
