// Stands in for the host's Filter: accepts or rejects documents.
package org.renterio.ecm.core.api;

import java.io.Serializable;

public interface Filter extends Serializable {

	boolean accept(DocumentModel docModel);
}
