// Stands in for the host's EventService: listeners from contributions, called at once or after the save.
package org.renterio.ecm.core.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.runtime.api.Framework;
import org.renterio.runtime.model.ComponentInstance;
import org.renterio.runtime.model.DefaultComponent;
import org.w3c.dom.Element;

public class EventService extends DefaultComponent {

	private static final Log log = LogFactory.getLog(EventService.class);

	/** { listener, set of event names or null for all, Boolean postCommit } in calling order */
	private final List<Object[]> listeners = new ArrayList<Object[]>();

	/** Events fired since the last save, for the post-commit listeners. */
	private final List<Event> pending = new ArrayList<Event>();

	private final ThreadLocal<Boolean> blocked = new ThreadLocal<Boolean>();

	private boolean flushing = false;

	public void addListener(Object listener, String[] events, boolean postCommit) {
		Set<String> names = (events == null) ? null : new HashSet<String>(Arrays.asList(events));
		this.listeners.add(new Object[] { listener, names, postCommit });
	}

	/**
	 * Turns events off (or on again) for the current thread; returns the previous state.
	 */
	public boolean setBlocked(boolean block) {
		boolean previous = Boolean.TRUE.equals(this.blocked.get());
		this.blocked.set(block);
		return previous;
	}

	/**
	 * Calls the synchronous listeners of the event now and keeps it for the post-commit ones.
	 */
	public void fireEvent(Event event) {
		if (Boolean.TRUE.equals(this.blocked.get())) {
			return;
		}
		synchronized (this.pending) {
			this.pending.add(event);
		}
		for (Object[] l : new ArrayList<Object[]>(this.listeners)) {
			if (!(Boolean) l[2] && accepts(l, event)) {
				((EventListener) l[0]).handleEvent(event);
			}
		}
	}

	/**
	 * Hands each post-commit listener the events it listens to among those since the last call,
	 * then those that their handling fired, until none is left.
	 */
	public void firePostCommit() {
		if (this.flushing) {
			return;
		}
		this.flushing = true;
		try {
			while (true) {
				List<Event> events;
				synchronized (this.pending) {
					events = new ArrayList<Event>(this.pending);
					this.pending.clear();
				}
				if (events.isEmpty()) {
					return;
				}
				for (Object[] l : new ArrayList<Object[]>(this.listeners)) {
					List<Event> bundle = new ArrayList<Event>();
					for (Event e : events) {
						if ((Boolean) l[2] && accepts(l, e)) {
							bundle.add(e);
						}
					}
					if (!bundle.isEmpty()) {
						try {
							((PostCommitEventListener) l[0]).handleEvent(new EventBundle(bundle));
						} catch (RuntimeException e) {
							log.error("Post-commit listener " + l[0].getClass().getName() + " failed", e);
						}
					}
				}
			}
		} finally {
			this.flushing = false;
		}
	}

	@SuppressWarnings("unchecked")
	private static boolean accepts(Object[] listener, Event event) {
		return listener[1] == null || ((Set<String>) listener[1]).contains(event.getName());
	}

	/**
	 * Takes {@code <listener name class postCommit async><event>name</event></listener>}; an
	 * async listener is run with the post-commit ones.
	 */
	@Override
	public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor) throws Exception {
		Element e = (Element) contribution;
		Object listener = Thread.currentThread().getContextClassLoader().loadClass(e.getAttribute("class")).getDeclaredConstructor().newInstance();
		List<String> events = new ArrayList<String>();
		for (Element event : Framework.children(e, "event")) {
			events.add(event.getTextContent().trim());
		}
		boolean postCommit = Boolean.parseBoolean(e.getAttribute("postCommit")) || Boolean.parseBoolean(e.getAttribute("async"));
		addListener(listener, events.toArray(new String[events.size()]), postCommit);
	}
}
