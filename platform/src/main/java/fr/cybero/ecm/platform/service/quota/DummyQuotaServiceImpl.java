/*
 * Implements QuotaService without computing anything, so callers get null as free space for any
 * session and document.
 */
package fr.cybero.ecm.platform.service.quota;

import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;

public class DummyQuotaServiceImpl implements QuotaService {

    @Override
    public Long getFreeSpace(CoreSession session, DocumentModel doc) {
        // Dummy impl return null
        return null;
    }


}
