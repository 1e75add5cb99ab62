package fr.cybero.ecm.platform.core.helper;

import java.io.Serializable;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentModelList;
import org.renterio.ecm.directory.Session;
import org.renterio.ecm.directory.api.DirectoryService;
import org.renterio.runtime.api.Framework;

/**
 * Helper on directories and vocabularies.<br />
 * Ce helper est un singleton.
 *
 */
public class CyberoDirectoryMngtHelper {

	/** Unique instance */
	private static CyberoDirectoryMngtHelper instance;

	private CyberoDirectoryMngtHelper() {
		super();
	}

	public static synchronized CyberoDirectoryMngtHelper instance() {
		if (null == instance) {
			instance = new CyberoDirectoryMngtHelper();
		}
		return instance;
	}

	/**
	 * Get the entries of a directory whose attribute starts with the value.
	 *
	 * @param directoryName the directory
	 * @param attribute the entry field
	 * @param value the start of the field's value
	 * @return the entries found
	 */
	public DocumentModelList getItems(String directoryName, String attribute, String value) throws ClientException {
		Session session = this.openDirectory(directoryName);
		try {
			Map<String, Serializable> filter = Collections.<String, Serializable> singletonMap(attribute, value);
			return session.query(filter, Collections.singleton(attribute));
		} finally {
			session.close();
		}
	}

	/**
	 * Get the label of an entry in the first vocabulary that holds it: label_&lt;language&gt;, else
	 * label.
	 *
	 * @param vocabularies the vocabularies, in order
	 * @param id the entry id
	 * @param locale the language of the label
	 * @return the label, or null when no vocabulary holds the entry
	 */
	public String getDirectoryEntriesLocalizedLabel(String[] vocabularies, String id, Locale locale) throws ClientException {
		for (String vocabulary : vocabularies) {
			Session session = this.openDirectory(vocabulary);
			try {
				DocumentModel entry = session.getEntry(id);
				if (null != entry) {
					String label = (String) entry.getPropertyValue("label_" + locale.getLanguage());
					return StringUtils.isNotBlank(label) ? label : (String) entry.getPropertyValue("label");
				}
			} finally {
				session.close();
			}
		}
		return null;
	}

	private Session openDirectory(String directoryName) throws ClientException {
		DirectoryService service = Framework.getService(DirectoryService.class);
		if (null == service) {
			throw new ClientException("Failed to obtain the directory service");
		}
		return service.open(directoryName);
	}

}
