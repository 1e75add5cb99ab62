// Stands in for the host's Access: the answer of a security policy.
package org.renterio.ecm.core.api.security;

public enum Access {
	GRANT, DENY, UNKNOWN
}
