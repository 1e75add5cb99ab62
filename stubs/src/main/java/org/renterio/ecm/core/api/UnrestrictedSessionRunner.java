// Stands in for the host's UnrestrictedSessionRunner: runs code with a system session on the same repository.
package org.renterio.ecm.core.api;

public abstract class UnrestrictedSessionRunner {

	protected CoreSession session;

	protected UnrestrictedSessionRunner(CoreSession session) {
		this.session = session;
	}

	/**
	 * Calls run() with session set to a system session, then puts the caller's back.
	 */
	public void runUnrestricted() throws ClientException {
		CoreSession original = this.session;
		this.session = CoreInstance.openCoreSession(RenterioPrincipal.SYSTEM_USERNAME);
		try {
			run();
		} finally {
			this.session = original;
		}
	}

	public abstract void run() throws ClientException;
}
