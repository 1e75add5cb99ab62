// Stands in for the host's Event: a named event and its context.
package org.renterio.ecm.core.event;

public class Event {

	private final String name;

	private final EventContext context;

	public Event(String name, EventContext context) {
		this.name = name;
		this.context = context;
	}

	public String getName() {
		return this.name;
	}

	public EventContext getContext() {
		return this.context;
	}
}
