package com.talratia.otrf.values;

import com.talratia.otrf.decoder.ResourceReader;

/**
 * A reference to a theme attribute, written "?attr/name".
 */
public final class ResAttrValue extends ResReferenceValue {

	public ResAttrValue(ResourceReader.ResourceTable table, int id) {
		super(table, id);
	}

	@Override
	public String prefix() {
		return "?";
	}
}
