// Stands in for the host's OperationContext: the session and the input of an operation.
package org.renterio.ecm.automation;

import org.renterio.ecm.core.api.CoreSession;

public class OperationContext {

	private final CoreSession session;

	private Object input;

	public OperationContext(CoreSession session) {
		this.session = session;
	}

	public CoreSession getCoreSession() {
		return this.session;
	}

	public Object getInput() {
		return this.input;
	}

	public void setInput(Object input) {
		this.input = input;
	}
}
