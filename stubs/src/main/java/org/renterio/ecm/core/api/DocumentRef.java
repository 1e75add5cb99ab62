// Stands in for the host's DocumentRef: a reference to a stored document, by id or by path.
package org.renterio.ecm.core.api;

import java.io.Serializable;

public interface DocumentRef extends Serializable {

	String value();
}
