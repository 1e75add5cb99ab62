// Stands in for the host's Property: one field of a document.
package org.renterio.ecm.core.api.model;

import java.io.Serializable;

public interface Property {

	Serializable getValue();

	/** True when the field was set since the document was last saved. */
	boolean isDirty();
}
