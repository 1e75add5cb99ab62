// Stands in for the host's DocumentModelIterator: walks a list of documents.
package org.renterio.ecm.core.api;

import java.util.Iterator;
import java.util.List;

public class DocumentModelIterator implements Iterator<DocumentModel> {

	private final Iterator<DocumentModel> iterator;

	public DocumentModelIterator(List<DocumentModel> documents) {
		this.iterator = documents.iterator();
	}

	@Override
	public boolean hasNext() {
		return this.iterator.hasNext();
	}

	@Override
	public DocumentModel next() {
		return this.iterator.next();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
