// Stands in for the host's NXCore: access to the core services.
package org.renterio.ecm.core;

import org.renterio.ecm.core.security.SecurityService;
import org.renterio.runtime.api.Framework;

public class NXCore {

	public static SecurityService getSecurityService() {
		return Framework.getService(SecurityService.class);
	}
}
