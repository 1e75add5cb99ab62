// Stands in for the host's EventBundle: the events handed to a post-commit listener.
package org.renterio.ecm.core.event;

import java.util.Iterator;
import java.util.List;

public class EventBundle implements Iterable<Event> {

	private final List<Event> events;

	public EventBundle(List<Event> events) {
		this.events = events;
	}

	@Override
	public Iterator<Event> iterator() {
		return this.events.iterator();
	}
}
