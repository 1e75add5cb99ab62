// Stands in for the host's Operation annotation: an automation operation, contributed by class.
package org.renterio.ecm.automation.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Operation {

	String id();

	String category() default "";

	String label() default "";

	String description() default "";
}
