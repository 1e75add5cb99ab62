// Stands in for the host's OperationMethod annotation: a method called with the operation's input.
package org.renterio.ecm.automation.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OperationMethod {

	@SuppressWarnings("rawtypes")
	Class collector() default Void.class;
}
