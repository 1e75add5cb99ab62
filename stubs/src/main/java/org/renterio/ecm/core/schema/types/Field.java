// Stands in for the host's Field: one field of a schema.
package org.renterio.ecm.core.schema.types;

public class Field {

	private final String name;

	private final boolean list;

	public Field(String name, boolean list) {
		this.name = name;
		this.list = list;
	}

	public String getName() {
		return this.name;
	}

	/** True for a multi-valued field, read as a String[]. */
	public boolean isList() {
		return this.list;
	}
}
