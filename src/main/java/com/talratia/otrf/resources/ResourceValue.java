package com.talratia.otrf.resources;

import com.talratia.otrf.values.ResValue;

/**
 * The value of a resource for one configuration.
 */
public final class ResourceValue {
	public final ResourceEntry spec;
	public final ResValue value;

	public ResourceValue(ResourceEntry spec, ResValue value) {
		this.spec = spec;
		this.value = value;
	}

	public ResourceEntry getSpec() {
		return spec;
	}

	public String getName() {
		return spec.getName();
	}

	public ResValue getValue() {
		return value;
	}
}
