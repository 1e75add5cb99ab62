// Stands in for the host's CoreInstance: opens sessions on the repository.
package org.renterio.ecm.core.api;

import org.renterio.ecm.platform.usermanager.UserManager;
import org.renterio.runtime.api.Framework;

public class CoreInstance {

	/**
	 * A session as that user; "system" gives an unrestricted session.
	 */
	public static CoreSession openCoreSession(String username) {
		return new CoreSession(Framework.getService(UserManager.class).getPrincipal(username));
	}
}
