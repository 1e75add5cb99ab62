// Stands in for the host's ClientException: the unchecked error of the document API.
package org.renterio.ecm.core.api;

public class ClientException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ClientException(String message) {
		super(message);
	}

	public ClientException(Throwable cause) {
		super(cause);
	}
}
