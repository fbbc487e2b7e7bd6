package com.talratia.otrf.value;

public final class LongValue extends ElementValue {
	public final long value;

	public LongValue(long value) {
		super(0x06);
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
