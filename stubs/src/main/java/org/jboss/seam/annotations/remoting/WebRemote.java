// Stands in for the host's Seam WebRemote annotation: a method the browser may call.
package org.jboss.seam.annotations.remoting;

public @interface WebRemote {
}
