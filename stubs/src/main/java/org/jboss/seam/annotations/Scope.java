// Stands in for the host's Seam Scope annotation: how long a component lives.
package org.jboss.seam.annotations;

import org.jboss.seam.ScopeType;

public @interface Scope {

	ScopeType value();
}
