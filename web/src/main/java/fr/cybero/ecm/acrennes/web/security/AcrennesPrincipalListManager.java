/*
 * Replaces the principal list manager for a session and pre-fills the selected users with the
 * users and groups that can read the current document. Administrators and their members are left
 * out, as are the anonymous user when it can read the document and the default group.
 * getSelectedUsers builds that list once, while preSelectedUsers is null, and adds each name to
 * the parent's selection. The userAllDocumentTypesSelectionChanged event removes those names and
 * sets the list back to null, so the next read builds it again. resetSelectedUserList only empties
 * the list, which stops it from being refilled until that event arrives.
 */
package fr.cybero.ecm.acrennes.web.security;

import fr.cybero.ecm.acrennes.core.constants.ExtendedSeamPrecedence;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Install;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Observer;
import org.jboss.seam.annotations.Scope;
import org.renterio.ecm.automation.core.annotations.Context;
import org.renterio.ecm.automation.features.PrincipalHelper;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.RenterioPrincipal;
import org.renterio.ecm.core.api.security.PermissionProvider;
import org.renterio.ecm.platform.ui.web.api.NavigationContext;
import org.renterio.ecm.webapp.security.PrincipalListManager;
import org.renterio.runtime.api.Framework;

@Name("principalListManager")
@Scope(ScopeType.SESSION)
@Install(precedence = ExtendedSeamPrecedence.ACRENNES)
public class AcrennesPrincipalListManager extends PrincipalListManager {

    private static final long serialVersionUID = 1L;

    /**
     * If this is not injected, getUserAndGroupCanReadDoc looks it up from Framework the first time
     * it is needed.
     */
    @Context
    protected PermissionProvider permissionProvider;

    @In(create = true)
    protected transient NavigationContext navigationContext;

    private static final Log log = LogFactory.getLog(AcrennesPrincipalListManager.class);

    /**
     * Null means "not computed yet". An empty list, as left by resetSelectedUserList, counts as
     * computed and is not filled again.
     */
    protected List<String> preSelectedUsers;

    @Override
    public List<String> getSelectedUsers() {
        if (this.preSelectedUsers == null) {
            DocumentModel currentDoc = this.navigationContext.getCurrentDocument();

            try {
                // If this fails, preSelectedUsers stays null and the error is logged, so the next
                // call tries again.
                this.preSelectedUsers = new ArrayList<String>(getUserAndGroupCanReadDoc(currentDoc));
            } catch (Exception e) {
                log.error("Error in the search of users and groups entitled to read the document, error: " + e.getMessage());
            }

            if (this.preSelectedUsers != null) {
                for (String userName : this.preSelectedUsers) {
                    super.addToSelectedUsers(userName);
                }
            }
        }

        // Returns the parent's list, which holds the preselected names plus any names added later.
        return super.getSelectedUsers();
    }

    /**
     * Calling this can start the preselection as a side effect of getSelectedUsers.
     */
    public boolean getSelectedUserListEmpty() {
        return this.getSelectedUsers().isEmpty();
    }

    @Override
    public void resetSelectedUserList() {
        if (this.preSelectedUsers != null) {
            this.preSelectedUsers.clear();
        }
        super.resetSelectedUserList();
    }

    /**
     * Replaces the parent's list directly, without addToSelectedUsers; preSelectedUsers is left as
     * it is.
     */
    public void setSelectedUsers(List<String> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    private Set<String> getUserAndGroupCanReadDoc(DocumentModel doc) throws Exception {

        // Retrieve all users and groups having read permission on the document
        if (null == this.permissionProvider) {
            this.permissionProvider = Framework.getService(PermissionProvider.class);
        }
        PrincipalHelper ph = new PrincipalHelper(this.userManager, this.permissionProvider);
        Set<String> setUsersAndGroups = ph.getUserAndGroupIdsForPermission(doc, "Read", false, false, false);

        // Retrieve and remove all administrators users and groups
        ArrayList<String> lstAdmin = new ArrayList<String>();
        List<String> adminGroups = new ArrayList<String>();
        adminGroups.addAll(this.userManager.getAdministratorsGroups());
        // "Administrators" is added whatever getAdministratorsGroups returns. A duplicate does no
        // harm, because the list is only used for removeAll.
        adminGroups.add("Administrators");
        lstAdmin.addAll(adminGroups);

        for (String adminGroup : adminGroups) {
            // Both the group names and their member user names are removed. For example, if group
            // "Administrators" contains "admin1", neither "Administrators" nor "admin1" stays in
            // the set.
            lstAdmin.addAll(ph.getUserNamesFromGroup(adminGroup, false, false));
        }
        setUsersAndGroups.removeAll(lstAdmin);

        // Remove anonymous user
        String anonymousUser = getAnonymousIfPublicDoc(doc);
        // getAnonymousIfPublicDoc returns "" when anonymous cannot read the document, so nothing
        // is removed in that case.
        if (StringUtils.isNotBlank(anonymousUser)) {
            setUsersAndGroups.remove(anonymousUser);
        }

        // Remove default group
        String defaultGroup = this.userManager.getDefaultGroup();
        if (setUsersAndGroups.contains(defaultGroup)) {
            setUsersAndGroups.remove(defaultGroup);
        }

        return setUsersAndGroups;
    }

    protected String getAnonymousIfPublicDoc(DocumentModel doc) {
        String anonymousUserId = this.userManager.getAnonymousUserId();
        RenterioPrincipal anonymousPrincipal = this.userManager.getPrincipal(anonymousUserId);
        // The permission is checked for the anonymous principal itself, not for the current user.
        if (this.documentManager.hasPermission(anonymousPrincipal, doc.getRef(), "Read")) {
            return anonymousUserId;
        } else {
            return "";
        }
    }

    @Observer("userAllDocumentTypesSelectionChanged")
    public void resetPreSelecedUsers() {
        if (this.preSelectedUsers != null) {
            for (String userName : this.preSelectedUsers) {
                // Only the preselected names are taken out of the parent's selection; names the
                // user added separately stay.
                super.selectedUsers.remove(userName);
            }
            this.preSelectedUsers = null;
        }
    }

}
