// Stands in for the host's uidgen ServiceHelper: finds the UID generator service.
package org.renterio.ecm.platform.uidgen.service;

import org.renterio.runtime.api.Framework;

public class ServiceHelper {

	public static UIDGeneratorService getUIDGeneratorService() {
		return Framework.getService(UIDGeneratorService.class);
	}
}
