/*
 * Fills in document metadata at two points in the document lifecycle. On
 * emptyDocumentModelCreated, when a principal is known, it presets the Acaren author and the DAGE
 * requester's full name. It also copies recipients or keywords from the parent found at the
 * context's parentPath and fills the user's email on webcontainer documents. On aboutToCreate and
 * beforeDocumentModification it keeps acr:auteur and dc:creator in step, and a set author wins.
 * Events whose context is not a DocumentEventContext are ignored.
 */
package fr.cybero.ecm.acrennes.core.listener;

import fr.cybero.ecm.acrennes.core.constants.AcrennesConstants;
import fr.cybero.ecm.platform.core.helper.CyberoUserMngtHelper;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.PathRef;
import org.renterio.ecm.core.event.Event;
import org.renterio.ecm.core.event.EventListener;
import org.renterio.ecm.core.event.impl.DocumentEventContext;
import org.renterio.ecm.core.schema.SchemaManager;
import org.renterio.ecm.platform.dublincore.NXDublinCore;
import org.renterio.ecm.platform.dublincore.service.DublinCoreStorageService;
import org.renterio.runtime.api.Framework;

/**
 * Listener appelé pour certains types documents lors des événements "emptyDocumentModelCreated",
 * "aboutToCreate" et "beforeDocumentModification".
 *
 */
public class AcrennesEventListner implements EventListener {

    /** Renterio Log. */
    private static final Log log = LogFactory.getLog(AcrennesEventListner.class);

    @Override
    public void handleEvent(Event event) throws ClientException {
        if (!(event.getContext() instanceof DocumentEventContext)) {
            return;
        }
        DocumentEventContext eventContext = (DocumentEventContext) event.getContext();
        String eventName = event.getName();
        DocumentModel doc = eventContext.getSourceDocument();


        if ("emptyDocumentModelCreated".equals(eventName)) {

            Principal principal = eventContext.getPrincipal();

            // Without a principal, none of the creation prefills run.
            if (null != principal) {
                String principalName = principal.getName();


             // Propriété 'auteur' du schéma Acaren --> quelque soit le créateur du document une valeur lui serait attribué.
                if (doc.hasSchema(AcrennesConstants.CST_DOC_SCHEMA_ACAREN)) {
                    // The author receives the login name, whereas dde:demandeur below receives the
                    // full name resolved by the user helper.
                    doc.setPropertyValue(AcrennesConstants.CST_DOC_SCHEMA_ACAREN_PREFIX + ":" + "auteur", principalName);
                }

                // Propriété 'demandeur' du schéma demande (DAGE) --> idem remplissage auto.
                if (doc.hasSchema("demande")) {
                    doc.setPropertyValue("dde:demandeur",
                            CyberoUserMngtHelper.instance().getCurrentUserFullName(principalName));
                }

                // copie de la valeur de la propriété 'recipients' dans le document "ContactMessage" : valeur transmise au formulaire pour préremplissage
                if ("ContactMessage".equals(doc.getType())) {
                    String parentPath = (String) eventContext.getProperty("parentPath");
                    CoreSession session = eventContext.getCoreSession();

                    DocumentModel parent = session.getDocument(new PathRef(parentPath));
                    String[] dests = (String[]) parent.getPropertyValue("cmf:recipients");

                    // Recipients are copied only when the parent lists at least one; a null or
                    // empty parent value leaves the new document's own value.
                    if ((null != dests)  && (0 < dests.length)) {
                        doc.setPropertyValue("mail:recipients", dests);
                    }
                }

                 // copie de la valeur de la propriété 'keywords' dans le document "Annonce" : valeur transmise au formulaire pour préremplissage
                if ("Annonce".equals(doc.getType())) {
                    String parentPath = (String) eventContext.getProperty("parentPath");
                    CoreSession session = eventContext.getCoreSession();

                    DocumentModel parent = session.getDocument(new PathRef(parentPath));
                    String[] keywords = (String[]) parent.getPropertyValue("dc:subjects");
                    // As with recipients, keywords are copied only when the parent has at least
                    // one.
                    if (keywords != null && keywords.length > 0) {
                    	doc.setPropertyValue("dc:subjects", keywords);
                    }
                }

                // Préremplissage de l'email pour le formulaire de contact
                SchemaManager schemaMgr = Framework.getLocalService(SchemaManager.class);
                // The schema must define an email field and the document must carry the
                // webcontainer schema; only then is the email prefilled.
                if (null != schemaMgr.getSchema("webcontainer").getField("email")) {
                    if (doc.hasSchema("webcontainer")) {
                        try {
                            String userEmail = CyberoUserMngtHelper.instance().getUserProperty(principalName,
                                    "user:email");
                            // A blank email leaves webc:email as it was.
                            if (StringUtils.isNotBlank(userEmail)) {
                                doc.setPropertyValue("webc:email", userEmail);
                            }
                        } catch (Exception e) {
                            if (log.isErrorEnabled()) {
                                log.error("Failed to get the service 'UserManager', error: " + e.getMessage());
                            }
                            // Unlike the other prefills, a failure here aborts handling of the
                            // event by rethrowing the error as a ClientException.
                            throw new ClientException(e);
                        }
                    }
                }
            }
        }

        if ("beforeDocumentModification".equals(eventName) || "aboutToCreate".equals(eventName)) {
            
            // Immutable documents are skipped for both events, before any schema check.
            if (doc.isImmutable()) {  // if the document is immutable it cannot be modified
                return;
            }

            SchemaManager schemaMgr = Framework.getLocalService(SchemaManager.class);
            // Propriété 'auteur' du schéma Acaren --> quelque soit le créateur du document une valeur lui serait attribué.
            if (doc.hasSchema(AcrennesConstants.CST_DOC_SCHEMA_ACAREN)
                    && schemaMgr.getSchema("dublincore").getField("creator") != null) {

                String author = ((String) doc.getPropertyValue("acr:auteur"));
                // When the author is set and the document is being created, a contributor is first
                // recorded through the Dublin Core storage service. In either event, the creator
                // is then overwritten. Example: acr:auteur "jdupont" with dc:creator "admin" ends
                // with dc:creator "jdupont".
                if (StringUtils.isNotBlank(author)) {

                    if ("aboutToCreate".equals(eventName)) {
                        final DublinCoreStorageService DCSService = NXDublinCore.getDublinCoreStorageService();
                        DCSService.addContributor(doc, event);
                    }
                    doc.setPropertyValue("dc:creator", author);
                } else {

                    // author value = creator value
                    String creator = (String) doc.getPropertyValue("dc:creator");
                    if (StringUtils.isNotBlank(creator)) {
                        doc.setPropertyValue("acr:auteur", creator);
                    }
                }
            }
        }
    }
}
