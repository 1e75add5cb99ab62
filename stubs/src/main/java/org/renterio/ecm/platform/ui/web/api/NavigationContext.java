// Stands in for the host's NavigationContext: the document the user is on.
package org.renterio.ecm.platform.ui.web.api;

import org.renterio.ecm.core.api.DocumentModel;

public class NavigationContext {

	private DocumentModel currentDocument;

	public DocumentModel getCurrentDocument() {
		return this.currentDocument;
	}

	public void setCurrentDocument(DocumentModel currentDocument) {
		this.currentDocument = currentDocument;
	}
}
