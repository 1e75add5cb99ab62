// Stands in for the host's Seam component lookup: the context variables by name, and the components made from them.
package org.jboss.seam;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

public class Component {

	/** The context variables; a component made here is kept under its name. */
	private static final Map<String, Object> variables = new LinkedHashMap<String, Object>();

	public static synchronized void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	/** The context variables' values, the live components among them. */
	public static synchronized List<Object> getVariables() {
		return new ArrayList<Object>(variables.values());
	}

	/**
	 * A new component of that class, its In fields (its superclasses' too) set to the context
	 * variables of their names; it becomes the live component of its name.
	 */
	public static synchronized <T> T getInstance(Class<T> type) {
		try {
			T component = type.getDeclaredConstructor().newInstance();
			for (Class<?> c = type; c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					In in = field.getAnnotation(In.class);
					if (in != null) {
						Object value = variables.get(field.getName());
						if (value == null && in.required()) {
							throw new IllegalStateException("No context variable '" + field.getName() + "' for " + type.getName());
						}
						field.setAccessible(true);
						field.set(component, value);
					}
				}
			}
			variables.put(type.getAnnotation(Name.class).value(), component);
			return component;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Failed to make the component " + type.getName(), e);
		}
	}
}
