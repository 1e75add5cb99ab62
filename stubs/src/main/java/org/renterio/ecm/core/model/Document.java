// Stands in for the host's storage-level Document, as security policies see it.
package org.renterio.ecm.core.model;

import java.io.Serializable;

import org.renterio.ecm.core.api.DocumentException;

public interface Document {

	Serializable getPropertyValue(String xpath) throws DocumentException;
}
