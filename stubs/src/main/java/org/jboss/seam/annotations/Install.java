// Stands in for the host's Seam Install annotation: the precedence of a component over another of its name.
package org.jboss.seam.annotations;

public @interface Install {

	int precedence();
}
