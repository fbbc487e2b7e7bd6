package com.talratia.otrf.value;

/**
 * A type value: the type descriptor, such as "Ljava/lang/String;".
 */
public final class ClassValue extends ElementValue {
	public final String value;

	public ClassValue(String value) {
		super(0x18);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
