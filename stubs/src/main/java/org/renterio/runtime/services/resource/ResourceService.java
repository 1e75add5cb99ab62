// Stands in for the host's ResourceService: named resources of the deployed bundles.
package org.renterio.runtime.services.resource;

import java.net.URL;

public class ResourceService {

	/**
	 * Returns the URL of the class-path resource of that name, or null.
	 */
	public URL getResource(String name) {
		return Thread.currentThread().getContextClassLoader().getResource(name);
	}
}
