// Stands in for the host's SecurityService: the permission check, contributed policies first.
package org.renterio.ecm.core.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.renterio.ecm.core.api.RenterioPrincipal;
import org.renterio.ecm.core.api.security.ACE;
import org.renterio.ecm.core.api.security.ACL;
import org.renterio.ecm.core.api.security.ACP;
import org.renterio.ecm.core.api.security.Access;
import org.renterio.ecm.core.api.security.PermissionProvider;
import org.renterio.ecm.core.api.security.SecurityConstants;
import org.renterio.ecm.core.model.Document;
import org.renterio.runtime.api.Framework;
import org.renterio.runtime.model.ComponentInstance;
import org.renterio.runtime.model.DefaultComponent;
import org.w3c.dom.Element;

public class SecurityService extends DefaultComponent {

	/** Policies by their order attribute, then their contribution order. */
	private final TreeMap<String, SecurityPolicy> policies = new TreeMap<String, SecurityPolicy>();

	/**
	 * The permission and every permission that contains it.
	 */
	public String[] getPermissionsToCheck(String permission) {
		List<String> list = new ArrayList<String>();
		list.add(permission);
		list.addAll(Arrays.asList(Framework.getService(PermissionProvider.class).getPermissionGroups(permission)));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * The first policy answer other than UNKNOWN wins; else administrators are granted; else the
	 * first ACE of the merged ACP that names the user, one of their groups or Everyone, for the
	 * permission or one that contains it.
	 */
	public boolean checkPermission(Document doc, ACP mergedAcp, Principal principal, String permission) {
		String[] resolved = getPermissionsToCheck(permission);
		List<String> principals = new ArrayList<String>();
		if (principal instanceof RenterioPrincipal) {
			principals.addAll(((RenterioPrincipal) principal).getAllGroups());
		}
		principals.add(SecurityConstants.EVERYONE);
		String[] additional = principals.toArray(new String[principals.size()]);
		principals.add(principal.getName());
		for (SecurityPolicy policy : this.policies.values()) {
			Access access = policy.checkPermission(doc, mergedAcp, principal, permission, resolved, additional);
			if (access != Access.UNKNOWN) {
				return access == Access.GRANT;
			}
		}
		if (principal instanceof RenterioPrincipal && ((RenterioPrincipal) principal).isAdministrator()) {
			return true;
		}
		for (ACL acl : mergedAcp.getACLs()) {
			for (ACE ace : acl) {
				if (principals.contains(ace.getUsername()) && Arrays.asList(resolved).contains(ace.getPermission())) {
					return ace.isGranted();
				}
			}
		}
		return false;
	}

	/**
	 * Takes {@code <policy name class order>}.
	 */
	@Override
	public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor) throws Exception {
		Element e = (Element) contribution;
		SecurityPolicy policy = (SecurityPolicy) Thread.currentThread().getContextClassLoader().loadClass(e.getAttribute("class")).getDeclaredConstructor().newInstance();
		this.policies.put(String.format("%010d-%04d", Integer.parseInt(e.getAttribute("order").isEmpty() ? "0" : e.getAttribute("order")), this.policies.size()), policy);
	}
}
