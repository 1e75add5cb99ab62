// Stands in for the host's IdRef: a reference to a document by its id.
package org.renterio.ecm.core.api;

public class IdRef implements DocumentRef {

	private static final long serialVersionUID = 1L;

	private final String value;

	public IdRef(String value) {
		this.value = value;
	}

	@Override
	public String value() {
		return this.value;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof IdRef) && this.value.equals(((IdRef) o).value);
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
