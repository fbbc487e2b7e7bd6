package com.talratia.otrf.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * One resource of a table: its id, type and name, and its values, one for each configuration.
 */
public final class ResourceEntry {
	public final int id;
	public final Type type;
	public final String name;
	public final List<ResourceValue> values = new ArrayList<>();

	public ResourceEntry(int id, Type type, String name) {
		this.id = id;
		this.type = type;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public Type getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public List<ResourceValue> getValues() {
		return values;
	}

	/**
	 * A resource type of a package, such as "string" or "drawable".
	 */
	public static final class Type {
		public final String name;

		public Type(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
