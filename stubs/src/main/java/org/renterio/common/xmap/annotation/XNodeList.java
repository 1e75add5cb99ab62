// Stands in for the host's XNodeList: a field or setter filled from every element on a path.
package org.renterio.common.xmap.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface XNodeList {

	String value();

	/** An array or a collection type. */
	@SuppressWarnings("rawtypes")
	Class type();

	@SuppressWarnings("rawtypes")
	Class componentType();
}
