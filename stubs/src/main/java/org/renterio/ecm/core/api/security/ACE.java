// Stands in for the host's ACE: a permission granted or denied to a user or group.
package org.renterio.ecm.core.api.security;

import java.io.Serializable;

public class ACE implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String username;

	private final String permission;

	private final boolean granted;

	public ACE(String username, String permission, boolean granted) {
		this.username = username;
		this.permission = permission;
		this.granted = granted;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPermission() {
		return this.permission;
	}

	public boolean isGranted() {
		return this.granted;
	}
}
