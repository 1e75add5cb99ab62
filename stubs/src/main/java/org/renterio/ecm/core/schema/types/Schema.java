// Stands in for the host's Schema: a named set of fields with an xpath prefix.
package org.renterio.ecm.core.schema.types;

import java.util.LinkedHashMap;
import java.util.Map;

public class Schema {

	private final String name;

	private final String prefix;

	private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

	public Schema(String name, String prefix) {
		this.name = name;
		this.prefix = (prefix == null || prefix.isEmpty()) ? name : prefix;
	}

	public String getName() {
		return this.name;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public void addField(Field field) {
		this.fields.put(field.getName(), field);
	}

	/** The field of that name, or null. */
	public Field getField(String name) {
		return this.fields.get(name);
	}
}
