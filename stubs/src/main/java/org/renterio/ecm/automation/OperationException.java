// Stands in for the host's OperationException: the failure of an automation operation.
package org.renterio.ecm.automation;

public class OperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public OperationException(String message) {
		super(message);
	}

	public OperationException(Throwable cause) {
		super(cause);
	}
}
