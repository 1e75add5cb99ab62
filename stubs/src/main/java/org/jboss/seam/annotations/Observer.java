// Stands in for the host's Seam Observer annotation: a method called when the named event is raised.
package org.jboss.seam.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Observer {

	String value();
}
