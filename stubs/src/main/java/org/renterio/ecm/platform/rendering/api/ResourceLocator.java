// Stands in for the host's ResourceLocator: finds a resource by key, as a URL or a file.
package org.renterio.ecm.platform.rendering.api;

import java.io.File;
import java.net.URL;

public interface ResourceLocator {

	URL getResourceURL(String key);

	File getResourceFile(String key);
}
