// Stands in for the host's Seam In annotation: a field filled with the context variable of its name.
package org.jboss.seam.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface In {

	boolean create() default false;

	boolean required() default true;
}
