package com.talratia.otrf.value;

public final class StringValue extends ElementValue {
	public final String value;

	public StringValue(String value) {
		super(0x17);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
