// Stands in for the host's DocumentEventContext: the context of an event on a document.
package org.renterio.ecm.core.event.impl;

import java.security.Principal;

import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.event.EventContext;

public class DocumentEventContext extends EventContext {

	private final DocumentModel source;

	public DocumentEventContext(CoreSession session, Principal principal, DocumentModel source) {
		super(session, principal);
		this.source = source;
	}

	public DocumentModel getSourceDocument() {
		return this.source;
	}
}
