/*
 * Serializable service contract that accepts one document type descriptor per call.
 */
package org.renterio.ecm.core.schema;

import java.io.Serializable;

public interface CustomizeTypesService extends Serializable {

    /**
     * Declared to throw Exception, so callers must catch or propagate any checked failure.
     */
    void addCyberoDocType(DocumentTypeDescriptor descriptor) throws Exception;
}
