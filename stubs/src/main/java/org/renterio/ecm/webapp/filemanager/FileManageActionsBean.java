// Stands in for the host's FileManageActionsBean: moves a document into a container once the move is checked.
package org.renterio.ecm.webapp.filemanager;

import java.util.Map;

import org.jboss.seam.annotations.In;
import org.jboss.seam.faces.FacesMessages;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentRef;
import org.renterio.ecm.core.api.IdRef;
import org.renterio.ecm.platform.types.TypeManager;

public abstract class FileManageActionsBean {

	@In(create = true, required = false)
	protected CoreSession documentManager;

	@In(create = true)
	protected FacesMessages facesMessages;

	@In(create = true)
	protected Map<String, String> messages;

	@In(create = true)
	protected TypeManager typeManager;

	/**
	 * Moves the document into the container and saves when the check answers "MOVE_OK"; returns
	 * the check's outcome.
	 */
	public String moveWithId(String docId, String containerId) throws ClientException {
		DocumentRef docRef = new IdRef(docId);
		DocumentRef containerRef = new IdRef(containerId);
		String outcome = checkMoveAllowed(docRef, containerRef);
		if ("MOVE_OK".equals(outcome)) {
			this.documentManager.move(docRef, containerRef, null);
			this.documentManager.save();
		}
		return outcome;
	}

	/** "MOVE_OK", or the outcome to show when the move is refused. */
	protected abstract String checkMoveAllowed(DocumentRef docRef, DocumentRef containerRef) throws ClientException;
}
