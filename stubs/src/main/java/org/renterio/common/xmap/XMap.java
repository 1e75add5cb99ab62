// Stands in for the host's XMap: maps an XML element onto an @XObject class through its annotations.
package org.renterio.common.xmap;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.renterio.common.xmap.annotation.XNode;
import org.renterio.common.xmap.annotation.XNodeList;
import org.renterio.common.xmap.annotation.XObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMap {

	/**
	 * Creates an object of the class and fills its @XNode and @XNodeList fields and setters from
	 * the element.
	 */
	public static Object load(Class<?> cls, Element element) throws Exception {
		Object object = cls.getDeclaredConstructor().newInstance();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			List<AccessibleObject> members = new ArrayList<AccessibleObject>();
			for (Field f : c.getDeclaredFields()) {
				members.add(f);
			}
			for (Method m : c.getDeclaredMethods()) {
				members.add(m);
			}
			for (AccessibleObject member : members) {
				XNode node = member.getAnnotation(XNode.class);
				XNodeList list = member.getAnnotation(XNodeList.class);
				Object value = null;
				if (node != null) {
					List<Object> found = select(element, node.value());
					if (found.isEmpty()) {
						continue;
					}
					value = convert(found.get(0), type(member));
				} else if (list != null) {
					List<Object> values = new ArrayList<Object>();
					for (Object n : select(element, list.value())) {
						values.add(convert(n, list.componentType()));
					}
					if (list.type().isArray()) {
						value = Array.newInstance(list.componentType(), values.size());
						for (int i = 0; i < values.size(); i++) {
							Array.set(value, i, values.get(i));
						}
					} else {
						value = values;
					}
				} else {
					continue;
				}
				member.setAccessible(true);
				if (member instanceof Field) {
					((Field) member).set(object, value);
				} else {
					((Method) member).invoke(object, value);
				}
			}
		}
		return object;
	}

	private static Class<?> type(AccessibleObject member) {
		return (member instanceof Field) ? ((Field) member).getType() : ((Method) member).getParameterTypes()[0];
	}

	/** The elements or attribute texts that the path names below the element. */
	private static List<Object> select(Element element, String path) {
		List<Object> current = new ArrayList<Object>();
		current.add(element);
		for (String step : path.split("/")) {
			if (step.isEmpty() || ".".equals(step)) {
				continue;
			}
			List<Object> next = new ArrayList<Object>();
			for (Object o : current) {
				Element e = (Element) o;
				if (step.startsWith("@")) {
					if (e.hasAttribute(step.substring(1))) {
						next.add(e.getAttribute(step.substring(1)));
					}
				} else {
					for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
						if (n instanceof Element && step.equals(n.getNodeName())) {
							next.add(n);
						}
					}
				}
			}
			current = next;
		}
		return current;
	}

	private static Object convert(Object node, Class<?> type) throws Exception {
		if (node instanceof Element && type.isAnnotationPresent(XObject.class)) {
			return load(type, (Element) node);
		}
		String text = (node instanceof Element) ? ((Element) node).getTextContent().trim() : (String) node;
		// Only Boolean and Integer are converted here, and every other target type gets the raw
		// text, whereas the host's XMap also converts other value types such as Long, Double or
		// Class.
		if (type == Boolean.class || type == boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == Integer.class || type == int.class) {
			return Integer.valueOf(text);
		}
		return text;
	}
}
