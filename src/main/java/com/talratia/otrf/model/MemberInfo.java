package com.talratia.otrf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A method of a class: its flags, name and prototype descriptor, the exception types its code
 * catches, and the file offsets of its instructions.
 */
public final class MemberInfo {
	public final int accessFlags;
	public final String name;
	public final String descriptor;
	public final List<String> exceptions = new ArrayList<>();
	public LongRange range;

	public MemberInfo(int accessFlags, String name, String descriptor) {
		this.accessFlags = accessFlags;
		this.name = name;
		this.descriptor = descriptor;
	}

	public int getAccessFlags() {
		return accessFlags;
	}

	public String getName() {
		return name;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public List<String> getExceptions() {
		return exceptions;
	}

	/**
	 * Null for a method without code, such as an abstract or native one.
	 */
	public LongRange getRange() {
		return range;
	}
}
