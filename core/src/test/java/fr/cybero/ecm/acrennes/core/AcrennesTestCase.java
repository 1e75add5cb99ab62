package fr.cybero.ecm.acrennes.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.renterio.ecm.core.api.CoreInstance;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.directory.api.DirectoryService;
import org.renterio.runtime.api.Framework;

/**
 * Starts the runtime with every module deployed and builds documents as a user does.
 */
public abstract class AcrennesTestCase {

	private static int count = 0;

	static {
		System.setProperty("acrennes.salledeclasses.keyword", "salle-de-classe");
		System.setProperty("acrennes.salledeclasses.template", "salle-de-classe-template");
		Framework.start();
		Map<String, Serializable> user = new HashMap<String, Serializable>();
		user.put("username", "jdoe");
		user.put("firstName", "Jean");
		user.put("lastName", "Dupont");
		user.put("email", "jean.dupont@ac-rennes.fr");
		Framework.getService(DirectoryService.class).open("userDirectory").createEntry(user);
	}

	protected final CoreSession session = CoreInstance.openCoreSession("jdoe");

	/** Creates a document under the parent with the values given as xpath, value pairs. */
	protected DocumentModel create(String parentPath, String name, String type, Serializable... values) {
		DocumentModel doc = this.session.createDocumentModel(parentPath, name, type);
		for (int i = 0; i < values.length; i += 2) {
			doc.setPropertyValue((String) values[i], values[i + 1]);
		}
		return this.session.createDocument(doc);
	}

	/** A new domain, PF or not. */
	protected DocumentModel domain(boolean pf) {
		return create("/", "domain" + (++count), "Domain", "acr:commutateur", pf ? "pf" : "other");
	}

	protected String value(DocumentModel doc, String xpath) {
		return (String) this.session.getDocument(doc.getRef()).getPropertyValue(xpath);
	}
}
