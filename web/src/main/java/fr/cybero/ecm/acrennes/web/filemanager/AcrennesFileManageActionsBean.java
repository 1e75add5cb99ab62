/*
 * Adds a stricter check for moving a document into a container, installed at the ACRENNES
 * precedence. moveWithId only delegates to the parent class. checkMoveAllowed loads both documents
 * through documentManager and runs four checks in order. The first check that fails adds a warning
 * to facesMessages and returns "MOVE_IMPOSSIBLE". If none fail, it returns "MOVE_OK".
 */
package fr.cybero.ecm.acrennes.web.filemanager;

import fr.cybero.ecm.acrennes.core.constants.ExtendedSeamPrecedence;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Install;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.remoting.WebRemote;
import org.jboss.seam.international.StatusMessage;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentRef;
import org.renterio.ecm.webapp.filemanager.FileManageActionsBean;

/**
 * Actions related to file structure, with a customized move check.
 */
@Name("FileManageActions")
@Scope(ScopeType.EVENT)
@Install(precedence = ExtendedSeamPrecedence.ACRENNES)
public class AcrennesFileManageActionsBean extends FileManageActionsBean {

	/**
	 * The override adds no logic of its own beyond calling the parent with the same ids.
	 */
	@Override
	@WebRemote
	public String moveWithId(final String docId, final String containerId) throws ClientException {

		return super.moveWithId(docId, containerId);
	}

	/**
	 * Checks if a Move is allowed
	 * 
	 * @throws ClientException
	 */
	@WebRemote
	protected String checkMoveAllowed(final DocumentRef docRef, final DocumentRef containerRef) throws ClientException {
		// Both references are loaded, so their paths, types and facets can be compared below.
		DocumentModel doc = documentManager.getDocument(docRef);
		DocumentModel container = documentManager.getDocument(containerRef);

		// Container is a child ?
		if ((container.getPathAsString() + "/").startsWith(doc.getPathAsString() + "/")) {
			facesMessages.add(StatusMessage.Severity.WARN, messages.get("move_impossible"));
			return "MOVE_IMPOSSIBLE";
		}

		// Document cannot be removed
		if (!documentManager.hasPermission(doc.getParentRef(), "RemoveChildren") || !documentManager.hasPermission(doc.getRef(), "Remove")) {
			facesMessages.add(StatusMessage.Severity.WARN, messages.get("move_impossible"));
			return "MOVE_IMPOSSIBLE";
		}

		// Children cannot be added to the container
		if (!documentManager.hasPermission(containerRef, "AddChildren")) {
			// Only this failure shows the rights message key; the other checks show
			// "move_impossible".
			facesMessages.add(StatusMessage.Severity.WARN, messages.get("move_insuffisant_rights"));
			return "MOVE_IMPOSSIBLE";
		}

		// Container does not accept the document
		if (doc.isProxy()) {
			if (!container.hasFacet("PublishSpace")) {
				facesMessages.add(StatusMessage.Severity.WARN, messages.get("move_impossible"));
				return "MOVE_IMPOSSIBLE";
			}
		} else {
			if (!typeManager.isAllowedSubType(doc.getType(), container.getType(), container)) {
				facesMessages.add(StatusMessage.Severity.WARN, messages.get("move_impossible"));
				return "MOVE_IMPOSSIBLE";
			}

		}

		return "MOVE_OK";
	}
}
