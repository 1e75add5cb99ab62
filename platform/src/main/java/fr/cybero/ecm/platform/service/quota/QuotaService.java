/*
 * Declares one lookup of a document's free space, as a Long that may be null, given a session.
 */
package fr.cybero.ecm.platform.service.quota;

import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;

public interface QuotaService {

    public Long getFreeSpace(CoreSession session, DocumentModel doc);

}
