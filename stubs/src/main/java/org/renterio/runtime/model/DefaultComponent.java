// Stands in for the host's DefaultComponent: base of the components that receive contributions.
package org.renterio.runtime.model;

public class DefaultComponent {

	public void activate(ComponentContext context) throws Exception {
	}

	public void deactivate(ComponentContext context) throws Exception {
	}

	/**
	 * Receives a contribution: the object its extension point maps it to, or the XML element
	 * itself for the host's own extension points.
	 */
	public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor) throws Exception {
	}

	public void unregisterContribution(Object contribution, String extensionPoint, ComponentInstance contributor) throws Exception {
	}
}
