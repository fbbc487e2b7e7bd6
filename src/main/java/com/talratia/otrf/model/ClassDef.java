package com.talratia.otrf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A class defined in a dex file, with its fields and methods in file order.
 */
public final class ClassDef {
	public final int accessFlags;
	public final String descriptor;
	public final List<FieldInfo> staticFields = new ArrayList<>();
	public final List<FieldInfo> instanceFields = new ArrayList<>();
	public final List<MemberInfo> directMethods = new ArrayList<>();
	public final List<MemberInfo> virtualMethods = new ArrayList<>();

	public ClassDef(int accessFlags, String descriptor) {
		this.accessFlags = accessFlags;
		this.descriptor = descriptor;
	}

	public int getAccessFlags() {
		return accessFlags;
	}

	/**
	 * The class name in Java form: "Lcom/a/B$C;" gives "com.a.B$C".
	 */
	public String getName() {
		return descriptor.startsWith("L") && descriptor.endsWith(";")
				? descriptor.substring(1, descriptor.length() - 1).replace('/', '.') : descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}

	/**
	 * Names of the static fields, then of the instance fields.
	 */
	public List<String> getFieldNames() {
		List<String> names = new ArrayList<>();
		for (FieldInfo field : staticFields) {
			names.add(field.getName());
		}
		for (FieldInfo field : instanceFields) {
			names.add(field.getName());
		}
		return names;
	}

	/**
	 * The static fields, the only ones with initial values.
	 */
	public List<FieldInfo> getInnerTypes() {
		return staticFields;
	}

	public List<FieldInfo> getAnnotations() {
		return instanceFields;
	}

	/**
	 * The direct methods: constructors, static and private methods.
	 */
	public List<MemberInfo> getSuperTypes() {
		return directMethods;
	}

	/**
	 * The virtual methods.
	 */
	public List<MemberInfo> getMethodList() {
		return virtualMethods;
	}
}
