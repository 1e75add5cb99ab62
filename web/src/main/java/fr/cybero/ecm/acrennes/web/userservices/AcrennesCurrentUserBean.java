/*
 * Seam conversation-scoped bean that answers permission questions about the document currently
 * open in the navigation context. Each check reads that document from the injected navigation
 * context and asks the injected core session whether the user holds a permission on its reference.
 * The exclusive check first expands the permission through a lazily fetched security service.
 */
package fr.cybero.ecm.acrennes.web.userservices;

import java.io.Serializable;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.renterio.ecm.core.NXCore;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.security.SecurityConstants;
import org.renterio.ecm.core.security.SecurityService;
import org.renterio.ecm.platform.ui.web.api.NavigationContext;
import org.renterio.ecm.platform.ui.web.invalidations.AutomaticDocumentBasedInvalidation;

@Name("acrennesCurrentUserBean")
@Scope(ScopeType.CONVERSATION)
@AutomaticDocumentBasedInvalidation
public class AcrennesCurrentUserBean implements Serializable {

	private static final long serialVersionUID = -8847660557550172111L;

	@In(create = true, required = false)
	protected transient CoreSession documentManager;

    @In(create = true)
    NavigationContext navigationContext;
    
    private transient SecurityService securityService;
    
    /**
     * The service is fetched on first use and then kept. The field is transient, so after the bean
     * is serialized it is null again and is fetched anew here.
     */
    private SecurityService getSecurityService() {
    	if(securityService == null) {
    		securityService = NXCore.getSecurityService();
    	}
    	return securityService;
    }
	
	/**
	 * The result is true only when Read is granted and Write is not; a user holding both Read and
	 * Write gets false.
	 */
	public boolean checkHasReadOnlyPermission() throws ClientException {		
		DocumentModel currentDoc = navigationContext.getCurrentDocument();
		boolean hasRead = documentManager.hasPermission(currentDoc.getRef(), SecurityConstants.READ);
		boolean hasWrite = documentManager.hasPermission(currentDoc.getRef(), SecurityConstants.WRITE);
		return hasRead && !hasWrite;
	}
	
	public boolean checkHasPermission(String permission) throws ClientException {
		DocumentModel currentDoc = navigationContext.getCurrentDocument();
		return documentManager.hasPermission(currentDoc.getRef(), permission);
	}
	
	// Rechercher la permission demandée parmi les permissions hiérachiques passées
	// Sans cette permission ni les droits plus haut placés (Read < Write < Everything)
	// Ex : checkExclusivePermission("Write") ne renvoie TRUE que si l'utilisateur a des droits Write mais pas Everything
	public boolean checkExclusivePermission(String permission) throws ClientException {
		boolean status = false;
        DocumentModel currentDoc = navigationContext.getCurrentDocument();
        // Each entry of the expanded list is checked in order. The entry equal to the requested
        // permission sets the status from the session, while any other entry the user holds forces
        // false and ends the loop. If the requested permission is absent from the list, the result
        // stays false. For example, with the list [Write, Everything], a user holding only Write
        // gets true, and one also holding Everything gets false.
        String[] resolvedPermissions = getSecurityService().getPermissionsToCheck(permission);
        // Parcourir la liste des permissions à contrôler, renvoyer false si une contradiction est trouvée
        for (String permItem : resolvedPermissions) {
            if (permission.equals(permItem)) {
            	status = documentManager.hasPermission(currentDoc.getRef(), permItem);
            }
            else {
            	if (documentManager.hasPermission(currentDoc.getRef(), permItem)){
            		status = false;
            		break;
            	}
            }
        }
        return status;
	}
}
