package com.talratia.otrf.value;

/**
 * A value read from a dex file: its encoded_value type code (0x00 byte to 0x1f boolean). The
 * subclasses carry the value of the types that have one; field, method, enum, array, annotation
 * and null values keep only their code.
 */
public class ElementValue {
	public final int valueType;

	public ElementValue(int valueType) {
		this.valueType = valueType;
	}

	public int getValueType() {
		return valueType;
	}
}
