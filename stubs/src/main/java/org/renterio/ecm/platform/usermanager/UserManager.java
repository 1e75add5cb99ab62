// Stands in for the host's UserManager: users and groups kept in the userDirectory and groupDirectory directories.
package org.renterio.ecm.platform.usermanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.RenterioPrincipal;
import org.renterio.ecm.directory.Session;
import org.renterio.ecm.directory.api.DirectoryService;
import org.renterio.runtime.api.Framework;

public class UserManager {

	private Session directory(String name) {
		return Framework.getService(DirectoryService.class).open(name);
	}

	/** The user's entry (fields firstName, lastName, email, groups), or null. */
	public DocumentModel getUserModel(String username) {
		return directory("userDirectory").getEntry(username);
	}

	/**
	 * The user with the groups their entry lists and those that list them as members; "system"
	 * is the administrator that unrestricted sessions run as.
	 */
	public RenterioPrincipal getPrincipal(String username) {
		if (RenterioPrincipal.SYSTEM_USERNAME.equals(username)) {
			return new RenterioPrincipal(username, Collections.<String> emptyList(), true);
		}
		Set<String> groups = new LinkedHashSet<String>();
		DocumentModel user = getUserModel(username);
		if (user != null && user.getPropertyValue("groups") != null) {
			groups.addAll(Arrays.asList((String[]) user.getPropertyValue("groups")));
		}
		for (DocumentModel group : directory("groupDirectory").query(Collections.<String, Serializable> singletonMap("members", username))) {
			groups.add(group.getId());
		}
		boolean administrator = !Collections.disjoint(groups, getAdministratorsGroups());
		return new RenterioPrincipal(username, new ArrayList<String>(groups), administrator);
	}

	/** The group's members and the users whose entry lists the group. */
	public List<String> getUsersInGroup(String groupName) {
		Set<String> users = new LinkedHashSet<String>();
		DocumentModel group = directory("groupDirectory").getEntry(groupName);
		if (group != null && group.getPropertyValue("members") != null) {
			users.addAll(Arrays.asList((String[]) group.getPropertyValue("members")));
		}
		Map<String, Serializable> filter = Collections.<String, Serializable> singletonMap("groups", groupName);
		for (DocumentModel user : directory("userDirectory").query(filter)) {
			users.add(user.getId());
		}
		return new ArrayList<String>(users);
	}

	public List<String> getAdministratorsGroups() {
		return Collections.singletonList("administrators");
	}

	public String getDefaultGroup() {
		return "members";
	}

	public String getAnonymousUserId() {
		return "Guest";
	}
}
