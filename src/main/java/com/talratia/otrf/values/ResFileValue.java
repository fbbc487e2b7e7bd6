package com.talratia.otrf.values;

/**
 * A string value naming a file of the package, such as "res/drawable/icon.png".
 */
public final class ResFileValue extends ResValue {
	public final String path;

	public ResFileValue(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return path;
	}
}
