// Stands in for the host's Seam ScopeType: the scopes a component can live in.
package org.jboss.seam;

public enum ScopeType {
	EVENT, CONVERSATION, SESSION
}
