// Stands in for the host's directory Session: the entries of one in-memory directory.
package org.renterio.ecm.directory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentModelList;

public class Session {

	private final String idField;

	private final Map<String, DocumentModel> entries = new LinkedHashMap<String, DocumentModel>();

	public Session(String idField) {
		this.idField = idField;
	}

	/** The entry of that id, or null. */
	public synchronized DocumentModel getEntry(String id) {
		return this.entries.get(id);
	}

	/**
	 * Adds an entry with these fields; its id is the value of the directory's id field.
	 */
	public synchronized DocumentModel createEntry(Map<String, Serializable> fieldMap) {
		String id = (String) fieldMap.get(this.idField);
		DocumentModel entry = new DocumentModel(id, fieldMap);
		this.entries.put(id, entry);
		return entry;
	}

	public DocumentModelList query(Map<String, Serializable> filter) {
		return query(filter, Collections.<String> emptySet());
	}

	/**
	 * The entries whose fields equal the filter's values (a multi-valued field: holds it); a field
	 * named in fulltext only needs to start with the value.
	 */
	public synchronized DocumentModelList query(Map<String, Serializable> filter, Set<String> fulltext) {
		DocumentModelList list = new DocumentModelList();
		for (DocumentModel entry : this.entries.values()) {
			boolean accepted = true;
			for (Map.Entry<String, Serializable> f : filter.entrySet()) {
				Serializable value = entry.getPropertyValue(f.getKey());
				if (fulltext.contains(f.getKey())) {
					accepted = accepted && (value != null) && String.valueOf(value).startsWith(String.valueOf(f.getValue()));
				} else if (value instanceof String[]) {
					accepted = accepted && Arrays.asList((String[]) value).contains(f.getValue());
				} else {
					accepted = accepted && (value != null) && value.equals(f.getValue());
				}
			}
			if (accepted) {
				list.add(entry);
			}
		}
		return list;
	}

	public void close() {
	}
}
