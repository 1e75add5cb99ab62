// Stands in for the host's XNode: a field or setter filled from one attribute or element.
package org.renterio.common.xmap.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface XNode {

	/** Path from the object's element: "a/b", "@attr", "a/@attr". */
	String value() default "";
}
