// Stands in for the host's RenterioPrincipal: a user with the groups they belong to.
package org.renterio.ecm.core.api;

import java.io.Serializable;
import java.security.Principal;
import java.util.List;

public class RenterioPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	/** Name of the system user that unrestricted sessions run as. */
	public static final String SYSTEM_USERNAME = "system";

	private final String name;

	private final List<String> groups;

	private final boolean administrator;

	public RenterioPrincipal(String name, List<String> groups, boolean administrator) {
		this.name = name;
		this.groups = groups;
		this.administrator = administrator;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public List<String> getAllGroups() {
		return this.groups;
	}

	public boolean isAdministrator() {
		return this.administrator;
	}
}
