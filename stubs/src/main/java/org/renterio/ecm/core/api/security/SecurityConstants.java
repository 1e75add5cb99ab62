// Stands in for the host's SecurityConstants: the names of principals and permissions.
package org.renterio.ecm.core.api.security;

public interface SecurityConstants {

	String EVERYONE = "Everyone";

	String READ = "Read";

	String WRITE = "Write";

	String REMOVE = "Remove";
}
