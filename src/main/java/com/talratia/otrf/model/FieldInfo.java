package com.talratia.otrf.model;

import com.talratia.otrf.value.ElementValue;

/**
 * A field of a class: its name, its type (index into the type ids, and descriptor) and, for a
 * static field with an initial value, that value.
 */
public final class FieldInfo {
	public final String name;
	public final int type;
	public final String descriptor;
	public ElementValue value;

	public FieldInfo(String name, int type, String descriptor) {
		this.name = name;
		this.type = type;
		this.descriptor = descriptor;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getDescriptor() {
		return descriptor;
	}

	/**
	 * Null when the field has no initial value.
	 */
	public ElementValue getValue() {
		return value;
	}
}
