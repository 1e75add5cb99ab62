// Stands in for the host's ACL: a named, ordered list of ACEs.
package org.renterio.ecm.core.api.security;

import java.util.ArrayList;

public class ACL extends ArrayList<ACE> {

	private static final long serialVersionUID = 1L;

	public static final String LOCAL_ACL = "local";

	/** The ACL of the ancestors' ACEs, in a merged ACP. */
	public static final String INHERITED_ACL = "inherited";

	private final String name;

	public ACL(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
