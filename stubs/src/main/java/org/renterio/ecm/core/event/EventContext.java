// Stands in for the host's EventContext: the session, the principal and the properties of an event.
package org.renterio.ecm.core.event;

import java.io.Serializable;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import org.renterio.ecm.core.api.CoreSession;

/**
 * Re-setting a property replaces its value; newEvent binds each new event to this context.
 */
public class EventContext {

	private final CoreSession session;

	private final Principal principal;

	private final Map<String, Serializable> properties = new HashMap<String, Serializable>();

	public EventContext(CoreSession session, Principal principal) {
		this.session = session;
		this.principal = principal;
	}

	public CoreSession getCoreSession() {
		return this.session;
	}

	public Principal getPrincipal() {
		return this.principal;
	}

	public Serializable getProperty(String key) {
		return this.properties.get(key);
	}

	public void setProperty(String key, Serializable value) {
		this.properties.put(key, value);
	}

	public Event newEvent(String name) {
		return new Event(name, this);
	}
}
