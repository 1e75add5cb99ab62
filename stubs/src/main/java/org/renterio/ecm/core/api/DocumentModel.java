// Stands in for the host's DocumentModel: a document's values as read from the in-memory repository, or a directory entry.
package org.renterio.ecm.core.api;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renterio.ecm.core.api.model.Property;
import org.renterio.ecm.core.api.security.ACP;
import org.renterio.ecm.core.model.Document;
import org.renterio.ecm.core.schema.DocumentTypeDescriptor;
import org.renterio.ecm.core.schema.SchemaManager;
import org.renterio.ecm.core.schema.types.Schema;
import org.renterio.runtime.api.Framework;

public class DocumentModel implements Document, Serializable {

	private static final long serialVersionUID = 1L;

	String id;

	String name;

	/** Null for a directory entry, whose fields are free. */
	final String type;

	String parentId;

	String path;

	String state = "project";

	/** The document a proxy shows, or null. */
	String sourceId;

	boolean proxy;

	/** The document's own ACLs, kept on the stored copy. */
	ACP acp;

	/** Values by "schemaName:field", or by field for a directory entry. */
	Map<String, Serializable> data = new HashMap<String, Serializable>();

	final Set<String> dirty = new HashSet<String>();

	transient CoreSession session;

	DocumentModel(String type, String path) {
		this.type = type;
		this.path = path;
		if (path != null) {
			this.name = path.substring(path.lastIndexOf('/') + 1);
		}
	}

	/**
	 * A directory entry with its values.
	 */
	public DocumentModel(String id, Map<String, Serializable> values) {
		this(null, (String) null);
		this.id = id;
		this.data.putAll(values);
	}

	DocumentModel copy(CoreSession session) {
		DocumentModel copy = new DocumentModel(this.type, this.path);
		copy.id = this.id;
		copy.name = this.name;
		copy.parentId = this.parentId;
		copy.state = this.state;
		copy.sourceId = this.sourceId;
		copy.proxy = this.proxy;
		copy.data.putAll(this.data);
		copy.session = session;
		return copy;
	}

	private DocumentTypeDescriptor docType() {
		return Framework.getService(SchemaManager.class).getDocumentType(this.type);
	}

	/**
	 * The storage key of an xpath ("prefix:field" or "schemaName:field"), or null when no schema
	 * of the document has that field.
	 */
	private String key(String xpath) {
		int i = xpath.indexOf(':');
		String prefix = (i < 0) ? null : xpath.substring(0, i);
		String field = xpath.substring(i + 1);
		if (this.type == null) {
			return field;
		}
		for (String name : docType().schemas) {
			Schema schema = Framework.getService(SchemaManager.class).getSchema(name);
			if (schema != null && schema.getField(field) != null && (prefix == null || prefix.equals(name) || prefix.equals(schema.getPrefix()))) {
				return name + ":" + field;
			}
		}
		return null;
	}

	private boolean isList(String key) {
		int i = key.indexOf(':');
		return (i > 0) && Framework.getService(SchemaManager.class).getSchema(key.substring(0, i)).getField(key.substring(i + 1)).isList();
	}

	private String checkedKey(String xpath) {
		String key = key(xpath);
		if (key == null) {
			throw new ClientException("No such property '" + xpath + "' on document of type " + this.type);
		}
		return key;
	}

	/**
	 * The value of the field; a multi-valued field reads a String[], empty when unset.
	 */
	@Override
	public Serializable getPropertyValue(String xpath) throws ClientException {
		String key = checkedKey(xpath);
		Serializable value = this.data.get(key);
		if (value instanceof String[]) {
			return ((String[]) value).clone();
		}
		return (value == null && isList(key)) ? new String[0] : value;
	}

	/**
	 * Sets the field; a Date is kept as a GregorianCalendar, a List as a String[].
	 */
	public void setPropertyValue(String xpath, Serializable value) throws ClientException {
		String key = checkedKey(xpath);
		if (value instanceof Date) {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime((Date) value);
			value = calendar;
		} else if (value instanceof List) {
			value = ((List<?>) value).toArray(new String[0]);
		}
		this.data.put(key, value);
		this.dirty.add(key);
	}

	/**
	 * The field, or null when no schema of the document has it.
	 */
	public Property getProperty(String xpath) {
		final String key = key(xpath);
		if (key == null) {
			return null;
		}
		final String xp = xpath;
		return new Property() {
			@Override
			public Serializable getValue() {
				return getPropertyValue(xp);
			}

			@Override
			public boolean isDirty() {
				return DocumentModel.this.dirty.contains(key);
			}
		};
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getType() {
		return this.type;
	}

	public String getTitle() {
		return hasSchema("dublincore") ? (String) getPropertyValue("dc:title") : null;
	}

	public String getPathAsString() {
		return this.path;
	}

	public DocumentRef getRef() {
		return (this.id != null) ? new IdRef(this.id) : null;
	}

	public DocumentRef getParentRef() {
		if (this.parentId != null) {
			return new IdRef(this.parentId);
		}
		return (this.path == null || "/".equals(this.path)) ? null : new PathRef(parentPath());
	}

	String parentPath() {
		String parent = this.path.substring(0, this.path.lastIndexOf('/'));
		return parent.isEmpty() ? "/" : parent;
	}

	public CoreSession getCoreSession() {
		return this.session;
	}

	public boolean hasSchema(String name) {
		return this.type != null && docType().schemas.contains(name);
	}

	public boolean hasFacet(String facet) {
		return this.type != null && docType().facets.contains(facet);
	}

	public boolean isFolder() {
		return hasFacet("Folderish");
	}

	public boolean isImmutable() {
		return hasFacet("Immutable");
	}

	public boolean isProxy() {
		return this.proxy;
	}

	/** For a proxy, the id of the document it shows. */
	public String getSourceId() {
		return this.sourceId;
	}

	public String getCurrentLifeCycleState() {
		return this.state;
	}

	/** The merged ACP of the stored document. */
	public ACP getACP() {
		return this.session.getACP(getRef());
	}

	@Override
	public String toString() {
		return this.type + ":" + this.path;
	}
}
