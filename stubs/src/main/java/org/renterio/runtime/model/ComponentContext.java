// Stands in for the host's ComponentContext: handed to a component when it is activated.
package org.renterio.runtime.model;

public interface ComponentContext {
}
