// Stands in for the host's PermissionProvider: which permissions contain which.
package org.renterio.ecm.core.api.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionProvider {

	/** Each permission, then the permissions it contains. */
	private static final String[][] GROUPS = { { "Everything", "ReadWrite", "ReadRemove" }, { "ReadWrite", "Read", "Write" },
			{ "ReadRemove", "Read", "Remove" }, { "Write", "AddChildren", "RemoveChildren", "Remove", "WriteProperties" } };

	/**
	 * The permissions that contain this one, directly or not.
	 */
	public String[] getPermissionGroups(String permission) {
		List<String> groups = new ArrayList<String>();
		for (String[] group : GROUPS) {
			if (Arrays.asList(group).subList(1, group.length).contains(permission)) {
				groups.add(group[0]);
				for (String g : getPermissionGroups(group[0])) {
					if (!groups.contains(g)) {
						groups.add(g);
					}
				}
			}
		}
		return groups.toArray(new String[groups.size()]);
	}
}
