// Stands in for the host's PrincipalHelper: the users and groups that a document's ACLs grant a permission.
package org.renterio.ecm.automation.features;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.security.ACE;
import org.renterio.ecm.core.api.security.ACL;
import org.renterio.ecm.core.api.security.PermissionProvider;
import org.renterio.ecm.directory.api.DirectoryService;
import org.renterio.ecm.platform.usermanager.UserManager;
import org.renterio.runtime.api.Framework;

public class PrincipalHelper {

	private final UserManager userManager;

	private final PermissionProvider permissionProvider;

	public PrincipalHelper(UserManager userManager, PermissionProvider permissionProvider) {
		this.userManager = userManager;
		this.permissionProvider = permissionProvider;
	}

	/**
	 * The users and groups whose first ACE in the document's merged ACP, for the permission or one
	 * that contains it, grants it. Groups are left out when ignoreGroups, replaced by their members
	 * when resolveGroups; ids are prefixed by "user:" or "group:" when prefixIds.
	 */
	public Set<String> getUserAndGroupIdsForPermission(DocumentModel doc, String permission, boolean ignoreGroups, boolean resolveGroups, boolean prefixIds) {
		List<String> permissions = new ArrayList<String>(Arrays.asList(this.permissionProvider.getPermissionGroups(permission)));
		permissions.add(permission);
		Set<String> seen = new HashSet<String>();
		Set<String> ids = new LinkedHashSet<String>();
		for (ACL acl : doc.getACP().getACLs()) {
			for (ACE ace : acl) {
				String id = ace.getUsername();
				if (permissions.contains(ace.getPermission()) && seen.add(id) && ace.isGranted()) {
					if (Framework.getService(DirectoryService.class).open("groupDirectory").getEntry(id) == null) {
						ids.add(prefixIds ? "user:" + id : id);
					} else if (resolveGroups) {
						ids.addAll(getUserNamesFromGroup(id, true, prefixIds));
					} else if (!ignoreGroups) {
						ids.add(prefixIds ? "group:" + id : id);
					}
				}
			}
		}
		return ids;
	}

	/** The names of the group's members, prefixed by "user:" when prefixIds. */
	public Set<String> getUserNamesFromGroup(String groupId, boolean includeSubGroups, boolean prefixIds) {
		Set<String> names = new LinkedHashSet<String>();
		for (String user : this.userManager.getUsersInGroup(groupId)) {
			names.add(prefixIds ? "user:" + user : user);
		}
		return names;
	}
}
