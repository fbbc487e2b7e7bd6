package com.talratia.otrf.values;

import com.talratia.otrf.decoder.ResourceReader;

/**
 * A reference to another resource, written "@type/name". An id outside the table, such as a
 * framework one, is written in hex.
 */
public class ResReferenceValue extends ResValue {
	public final ResourceReader.ResourceTable table;
	public final int id;

	public ResReferenceValue(ResourceReader.ResourceTable table, int id) {
		this.table = table;
		this.id = id;
	}

	public String prefix() {
		return "@";
	}

	public String toXmlItemValue() {
		if (id == 0) {
			return "@null";
		}
		String name = table.resolve(id);
		return prefix() + (name != null ? name : String.format("0x%08x", id));
	}

	@Override
	public String toString() {
		return toXmlItemValue();
	}
}
