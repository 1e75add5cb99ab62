// Stands in for the host's ComponentInstance: the component that makes a contribution.
package org.renterio.runtime.model;

public interface ComponentInstance {

	String getName();
}
