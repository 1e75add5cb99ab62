// Stands in for the host's PathRef: a reference to a document by its path.
package org.renterio.ecm.core.api;

public class PathRef implements DocumentRef {

	private static final long serialVersionUID = 1L;

	private final String value;

	public PathRef(String value) {
		this.value = value;
	}

	@Override
	public String value() {
		return this.value;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof PathRef) && this.value.equals(((PathRef) o).value);
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public String toString() {
		return this.value;
	}
}
