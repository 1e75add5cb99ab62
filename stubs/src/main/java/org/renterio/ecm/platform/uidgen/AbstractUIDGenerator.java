// Stands in for the host's AbstractUIDGenerator: base of the generators that make a property's value.
package org.renterio.ecm.platform.uidgen;

import org.renterio.ecm.core.api.DocumentException;
import org.renterio.ecm.core.api.DocumentModel;

public abstract class AbstractUIDGenerator {

	/** The property that the generator fills */
	private String propertyName;

	public String getPropertyName() {
		return this.propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	/** The key of the sequence that numbers the document's values. */
	public abstract String getSequenceKey(DocumentModel doc) throws DocumentException;

	/** The value for the document. */
	public abstract String createUID(DocumentModel doc) throws DocumentException;
}
