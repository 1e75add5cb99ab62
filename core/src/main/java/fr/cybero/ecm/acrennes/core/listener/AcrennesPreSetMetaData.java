package fr.cybero.ecm.acrennes.core.listener;

import fr.cybero.ecm.acrennes.core.filter.AcrennesPFParentFilter;
import fr.cybero.ecm.platform.core.helper.CyberoDocumentHelper;

import java.io.Serializable;

import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentModelList;
import org.renterio.ecm.core.api.PathRef;
import org.renterio.ecm.core.api.UnrestrictedSessionRunner;
import org.renterio.ecm.core.event.Event;
import org.renterio.ecm.core.event.EventListener;
import org.renterio.ecm.core.event.impl.DocumentEventContext;

/**
 * Listener de pré-remplissage des méta-données "tic" et "pilotage" à partir du document parent.
 *
 */
public class AcrennesPreSetMetaData implements EventListener {

    @Override
    public void handleEvent(Event event) throws ClientException {

        if (!(event.getContext() instanceof DocumentEventContext)) {
            return;
        }

        DocumentEventContext eventContext = (DocumentEventContext) event.getContext();

        DocumentModel document = eventContext.getSourceDocument();

        String parentPath = (String) eventContext.getProperty("parentPath");
        // Without a parent path there is nothing to inherit from. Proxies and runtime documents
        // are left unchanged.
        if ((null == parentPath) || document.isProxy() || CyberoDocumentHelper.isRuntimeDocument(document)) {
            return;
        }

        // On applique le traitement qui ne peut etre réalisé qu'en Unrestricted
        UnrestrictedSessionRunner runner = new InnerPreSetMetaData(eventContext.getCoreSession(), document, parentPath);
        // An unrestricted session reads the parent, the domain and the ancestors regardless of the
        // current user's rights.
        runner.runUnrestricted();
    }

    /**
     * UnrestrictedRunner.
     */
    private class InnerPreSetMetaData extends UnrestrictedSessionRunner {

        DocumentModel doc;

        String parentPath;

        public InnerPreSetMetaData(CoreSession session, DocumentModel doc, String parentPath) {
            super(session);
            this.doc = doc;
            this.parentPath = parentPath;
        }

        @Override
        public void run() throws ClientException {

            // Nothing is done unless the document carries at least one of the two schemas.
            if (doc.hasSchema("tic") || doc.hasSchema("pilotage")) {

                DocumentModel parent = session.getDocument(new PathRef(parentPath));

                DocumentModel domain = CyberoDocumentHelper.getDomain(session, parent, true);
                if (null != domain) {

                    // Only the value pf of the domain's switch triggers copying. Any other value,
                    // or null, leaves the document as is.
                    String type = (String) domain.getPropertyValue("acaren:commutateur");
                    // commutateur est pf
                    if ("pf".equals(type)) {
                        // on recupere le document process synchro AD parent
                        DocumentModelList pList = CyberoDocumentHelper.getParentList(session, parent, new AcrennesPFParentFilter(), true, true, true);

                        // Only the first entry of the list is used. With no match, the document
                        // keeps its values.
                        if ((null != pList) && (!pList.isEmpty())) {
                            parent = pList.get(0);

                            // Values are copied even when null on the parent, which then clears
                            // the field on the document.
                            if (doc.hasSchema("tic")) {
                                // on recupere la valeur academie du document process synchro AD parent
                                Serializable pv = parent.getPropertyValue("tic:academie");
                                // on la met dans le document
                                doc.setPropertyValue("tic:academie", pv);

                                // on recupere la valeur categoriePf du document process synchro AD parent
                                pv = parent.getPropertyValue("tic:categoriePf");
                                // on la met dans le document
                                doc.setPropertyValue("tic:categoriePf", pv);
                            }

                            // Checked separately from tic, so a document with only pilotage still
                            // gets the school year.
                            if (doc.hasSchema("pilotage")) {
                                // on recupere la valeur anneeScolaire du document process synchro AD parent
                                Serializable pv = parent.getPropertyValue("pilotage:anneeScolaire");
                                // on la met dans le document
                                doc.setPropertyValue("pilotage:anneeScolaire", pv);
                            }
                        }
                    }
                }
            }
        }
    }

}
