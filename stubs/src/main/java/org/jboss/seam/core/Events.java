// Stands in for the host's Seam Events: an event raised to the observer methods of the live components.
package org.jboss.seam.core;

import java.lang.reflect.Method;

import org.jboss.seam.Component;
import org.jboss.seam.annotations.Observer;

public class Events {

	private static final Events instance = new Events();

	public static Events instance() {
		return instance;
	}

	/** Calls each method observing the event on the live components. */
	public void raiseEvent(String type) {
		for (Object component : Component.getVariables()) {
			for (Method method : component.getClass().getMethods()) {
				Observer observer = method.getAnnotation(Observer.class);
				if (observer != null && observer.value().equals(type)) {
					try {
						method.invoke(component);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("Observer of '" + type + "' failed: " + method, e);
					}
				}
			}
		}
	}
}
