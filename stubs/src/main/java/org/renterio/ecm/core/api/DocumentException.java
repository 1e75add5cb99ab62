// Stands in for the host's DocumentException: the checked error of the storage layer.
package org.renterio.ecm.core.api;

public class DocumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentException(String message) {
		super(message);
	}
}
