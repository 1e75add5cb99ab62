// Stands in for the host's NXDublinCore: access to the dublincore service.
package org.renterio.ecm.platform.dublincore;

import org.renterio.ecm.platform.dublincore.service.DublinCoreStorageService;
import org.renterio.runtime.api.Framework;

public class NXDublinCore {

	public static DublinCoreStorageService getDublinCoreStorageService() {
		return Framework.getService(DublinCoreStorageService.class);
	}
}
