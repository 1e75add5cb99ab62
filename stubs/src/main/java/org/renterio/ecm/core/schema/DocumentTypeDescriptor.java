// Stands in for the host's DocumentTypeDescriptor: a document type, its schemas, facets and allowed subtypes.
package org.renterio.ecm.core.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DocumentTypeDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;

	public List<String> schemas = new ArrayList<String>();

	public Set<String> facets = new LinkedHashSet<String>();

	public List<String> subtypes = new ArrayList<String>();
}
