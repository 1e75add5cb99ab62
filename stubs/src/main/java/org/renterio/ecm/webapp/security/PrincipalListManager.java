// Stands in for the host's PrincipalListManager: the users and groups the user has selected.
package org.renterio.ecm.webapp.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jboss.seam.annotations.In;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.platform.usermanager.UserManager;

public class PrincipalListManager implements Serializable {

	private static final long serialVersionUID = 1L;

	@In(create = true)
	protected transient UserManager userManager;

	@In(create = true, required = false)
	protected transient CoreSession documentManager;

	protected List<String> selectedUsers = new ArrayList<String>();

	public List<String> getSelectedUsers() {
		return this.selectedUsers;
	}

	/** Adds the user or group once. */
	public void addToSelectedUsers(String name) {
		if (!this.selectedUsers.contains(name)) {
			this.selectedUsers.add(name);
		}
	}

	public void resetSelectedUserList() {
		this.selectedUsers.clear();
	}
}
