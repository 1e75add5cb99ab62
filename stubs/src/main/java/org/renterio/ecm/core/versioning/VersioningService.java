// Stands in for the host's VersioningService; the stand-in keeps no versions, so there is nothing to switch off.
package org.renterio.ecm.core.versioning;

public interface VersioningService {
}
