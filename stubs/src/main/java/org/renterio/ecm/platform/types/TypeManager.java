// Stands in for the host's TypeManager: the document types a container accepts.
package org.renterio.ecm.platform.types;

import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.schema.DocumentTypeDescriptor;
import org.renterio.ecm.core.schema.SchemaManager;
import org.renterio.runtime.api.Framework;

public class TypeManager {

	/** Whether the container's type lists the type among its allowed subtypes. */
	public boolean isAllowedSubType(String type, String containerType, DocumentModel container) {
		DocumentTypeDescriptor descriptor = Framework.getService(SchemaManager.class).getDocumentType(containerType);
		return descriptor != null && descriptor.subtypes.contains(type);
	}
}
