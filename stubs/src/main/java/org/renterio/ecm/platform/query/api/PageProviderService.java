// Stands in for the host's PageProviderService: runs the contributed queries by name.
package org.renterio.ecm.platform.query.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renterio.ecm.core.api.CoreInstance;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.RenterioPrincipal;
import org.renterio.runtime.api.Framework;
import org.renterio.runtime.model.ComponentInstance;
import org.renterio.runtime.model.DefaultComponent;
import org.w3c.dom.Element;

public class PageProviderService extends DefaultComponent {

	/** NXQL patterns by provider name */
	private final Map<String, String> patterns = new HashMap<String, String>();

	/**
	 * Runs the provider's query with the parameters in the session of the coreSession property, or
	 * in a system session when useUnrestrictedSession is true; null for an unknown name. Sorting
	 * and paging are not kept: the current page holds every result.
	 */
	public PageProvider<?> getPageProvider(String name, List<?> sortInfos, Long pageSize, Long currentPage, Map<String, Serializable> props, Object... params) {
		String pattern = this.patterns.get(name);
		if (pattern == null) {
			return null;
		}
		CoreSession session = Boolean.TRUE.equals(props.get("useUnrestrictedSession")) ? CoreInstance.openCoreSession(RenterioPrincipal.SYSTEM_USERNAME)
				: (CoreSession) props.get("coreSession");
		return new PageProvider<DocumentModel>(session.query(pattern, params));
	}

	/**
	 * Takes {@code <coreQueryPageProvider name>} with its {@code <pattern>}.
	 */
	@Override
	public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor) throws Exception {
		Element e = (Element) contribution;
		for (Element pattern : Framework.children(e, "pattern")) {
			this.patterns.put(e.getAttribute("name"), pattern.getTextContent().trim());
		}
	}
}
