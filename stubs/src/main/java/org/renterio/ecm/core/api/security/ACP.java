// Stands in for the host's ACP: the ACLs of a document; merged, the ancestors' ACEs follow in an "inherited" ACL.
package org.renterio.ecm.core.api.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ACP implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ACL> acls = new ArrayList<ACL>();

	public ACL[] getACLs() {
		return this.acls.toArray(new ACL[this.acls.size()]);
	}

	public void addACL(ACL acl) {
		this.acls.add(acl);
	}

	public ACL getOrCreateACL() {
		return getOrCreateACL(ACL.LOCAL_ACL);
	}

	public ACL getOrCreateACL(String name) {
		for (ACL acl : this.acls) {
			if (acl.getName().equals(name)) {
				return acl;
			}
		}
		ACL acl = new ACL(name);
		this.acls.add(0, acl);
		return acl;
	}
}
