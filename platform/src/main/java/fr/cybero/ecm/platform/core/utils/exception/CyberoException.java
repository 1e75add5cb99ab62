/*
 * callOperation throws this when the automation service is missing or an operation fails; the
 * two-argument form keeps the underlying cause.
 */
package fr.cybero.ecm.platform.core.utils.exception;

/**
 * Checked exception of the Cybero helpers.
 *
 */
public class CyberoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CyberoException(String message) {
		super(message);
	}

	public CyberoException(String message, Throwable cause) {
		super(message, cause);
	}

}
