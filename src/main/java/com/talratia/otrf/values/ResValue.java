package com.talratia.otrf.values;

/**
 * A decoded resource value. toString gives its text as written in res/values.
 */
public abstract class ResValue {

	@Override
	public abstract String toString();
}
