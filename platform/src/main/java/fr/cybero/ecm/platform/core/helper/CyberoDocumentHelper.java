package fr.cybero.ecm.platform.core.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentModelList;
import org.renterio.ecm.core.api.DocumentRef;
import org.renterio.ecm.core.api.Filter;
import org.renterio.ecm.core.api.UnrestrictedSessionRunner;
import org.renterio.ecm.core.api.model.Property;

/**
 * Helper on documents and their ancestors.
 *
 */
public class CyberoDocumentHelper {

	/** Accepts the domains */
	private static final Filter DOMAIN_FILTER = new Filter() {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean accept(DocumentModel docModel) {
			return "Domain".equals(docModel.getType());
		}
	};

	/**
	 * Get the nearest domain of a document, the document itself included.
	 *
	 * @return the domain, or null
	 */
	public static DocumentModel getDomain(CoreSession session, DocumentModel doc, boolean unrestricted) throws ClientException {
		DocumentModelList domains = getParentList(session, doc, DOMAIN_FILTER, unrestricted, true, true);
		return domains.isEmpty() ? null : domains.get(0);
	}

	/**
	 * Get the ancestors of a document accepted by the filter, nearest first.
	 *
	 * @param nearestOnly true to stop at the first accepted ancestor
	 */
	public static DocumentModelList getParentList(CoreSession session, DocumentModel doc, Filter filter, boolean unrestricted, boolean nearestOnly) throws ClientException {
		return getParentList(session, doc, filter, unrestricted, nearestOnly, false);
	}

	/**
	 * Get the ancestors of a document accepted by the filter, nearest first; the document itself
	 * is tested first when includeSelf.
	 *
	 * @param unrestricted true to read the ancestors as the system user
	 * @param nearestOnly true to stop at the first accepted document
	 */
	public static DocumentModelList getParentList(CoreSession session, DocumentModel doc, Filter filter, boolean unrestricted, boolean nearestOnly, boolean includeSelf) throws ClientException {
		ParentListRunner runner = new ParentListRunner(session, doc, filter, nearestOnly, includeSelf);
		if (unrestricted) {
			runner.runUnrestricted();
		} else {
			runner.run();
		}
		return runner.parents;
	}

	/**
	 * Get the properties of the nearest ancestor accepted by the filter.
	 *
	 * @return the map xpath -> property, empty when no ancestor is accepted
	 */
	public static Map<String, Property> getPropertiesParentDoc(CoreSession session, DocumentModel doc, List<String> xpaths, Filter filter, boolean unrestricted, boolean nearestOnly) throws ClientException {
		Map<String, Property> properties = new HashMap<String, Property>();

		DocumentModelList parents = getParentList(session, doc, filter, unrestricted, nearestOnly);
		if (!parents.isEmpty()) {
			for (String xpath : xpaths) {
				Property property = parents.get(0).getProperty(xpath);
				if (null != property) {
					properties.put(xpath, property);
				}
			}
		}

		return properties;
	}

	/**
	 * @return true when the document is a space (facet Space)
	 */
	public static boolean isASpaceDocument(DocumentModel doc) {
		return doc.hasFacet("Space");
	}

	/**
	 * @return true when the document is a super space (facet SuperSpace)
	 */
	public static boolean isASuperSpaceDocument(DocumentModel doc) {
		return doc.hasFacet("SuperSpace");
	}

	/**
	 * @return true when the platform keeps the document for its own use (facet HiddenInNavigation)
	 */
	public static boolean isRuntimeDocument(DocumentModel doc) {
		return doc.hasFacet("HiddenInNavigation");
	}

	/**
	 * Get the proxy of a document in its own parent folder (its local publication).
	 *
	 * @param permission when not null, the proxy is returned only if the session holds it there
	 * @return the proxy, or null
	 */
	public static DocumentModel getProxy(CoreSession session, DocumentModel doc, String permission) throws ClientException {
		DocumentModel proxy = null;

		if (null != doc.getParentRef()) {
			DocumentModelList proxies = session.getProxies(doc.getRef(), doc.getParentRef());
			if (!proxies.isEmpty() && (null == permission || session.hasPermission(proxies.get(0).getRef(), permission))) {
				proxy = proxies.get(0);
			}
		}

		return proxy;
	}

	/**
	 * Walks up from a document and keeps the ancestors accepted by the filter.
	 */
	private static class ParentListRunner extends UnrestrictedSessionRunner {

		private final DocumentModel doc;
		private final Filter filter;
		private final boolean nearestOnly;
		private final boolean includeSelf;
		private final DocumentModelList parents = new DocumentModelList();

		public ParentListRunner(CoreSession session, DocumentModel doc, Filter filter, boolean nearestOnly, boolean includeSelf) {
			super(session);
			this.doc = doc;
			this.filter = filter;
			this.nearestOnly = nearestOnly;
			this.includeSelf = includeSelf;
		}

		@Override
		public void run() throws ClientException {
			DocumentModel current = this.doc;
			boolean tested = this.includeSelf;
			while (null != current) {
				if (tested && (null == this.filter || this.filter.accept(current))) {
					this.parents.add(current);
					if (this.nearestOnly) {
						return;
					}
				}
				tested = true;
				DocumentRef parentRef = current.getParentRef();
				current = (null == parentRef) ? null : this.session.getDocument(parentRef);
			}
		}
	}

}
