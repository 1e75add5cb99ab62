package fr.cybero.ecm.acrennes.core.listener;

import fr.cybero.ecm.platform.core.helper.CyberoDocumentHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentModelList;
import org.renterio.ecm.core.api.Filter;
import org.renterio.ecm.core.event.Event;
import org.renterio.ecm.core.event.EventListener;
import org.renterio.ecm.core.event.impl.DocumentEventContext;

/**
 * Listener de setting de l'organisation source publisher
 *
 */
public class AcrennesSetOrganisationSource implements EventListener {

	/** Logguer */
	private static final Log log = LogFactory.getLog(AcrennesSetOrganisationSource.class);





	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleEvent(Event event) throws ClientException {

        // On beforeDocumentModification the document is changed in memory only and never saved
        // here.
        boolean doSaveDocument = false;
		if (event.getContext() instanceof DocumentEventContext){
			DocumentEventContext eventContext = (DocumentEventContext) event.getContext();
			String eventName = event.getName();
			DocumentModel doc = eventContext.getSourceDocument();
			CoreSession session = eventContext.getCoreSession();

	        if(doc.isProxy() ){
	            return ;
	        }

	        try {
				// A document without the OrganisationSource facet inherits its parent's
				// acr:publisher, provided the parent has the acaren schema and a non-blank value.
				// A blank parent value leaves the document unchanged.
				if(doc.hasSchema("acaren") && !doc.hasFacet("OrganisationSource")){
					//si le document a le schema acaren et qu'il n'a pas la facet de source organisationnelle
					//...et si le parent a le schema acaren
					DocumentModel parentDoc = session.getParentDocument(doc.getRef());
					if((null != parentDoc && parentDoc.hasSchema("acaren"))){
						String orgSource = (String) parentDoc.getPropertyValue("acr:publisher");
						if(StringUtils.isNotBlank(orgSource)){
							//...reporter son org source sur le nouveau doc: action de copy de coller.
							doc.setPropertyValue("acr:publisher", orgSource);
							doSaveDocument = true;
						}
					}
				}

				// The dc:publisher inheritance runs only for space and super-space documents, and
				// never before modification.
				if(doc.hasSchema("dublincore") && !"beforeDocumentModification".equals(eventName)) {
					// Récupération de l'org du document
					if(CyberoDocumentHelper.isASpaceDocument(doc) || CyberoDocumentHelper.isASuperSpaceDocument(doc)){
						doSaveDocument = this.initialiseDcPublisher(doc, session) || doSaveDocument;
					}
				}

				if(doSaveDocument && !"beforeDocumentModification".equals(eventName)){
					session.saveDocument(doc);
				}
	        }
	        catch(Exception e){
				// Failures are logged at debug level only and the event goes on.
				log.debug("Failed to set the organisation source for the document '"+doc.getTitle()+"', error: "+e.getMessage());
			}
		}

	}





    /**
     * Sets the publisher of the document from its nearest space parent having one.
     * @param doc
     * @param session
     * @return true when a space parent's publisher was set
     */
    private boolean initialiseDcPublisher(DocumentModel doc, CoreSession session) {
        boolean doSaveDocument = false;

        String rne = (String) doc.getPropertyValue("dc:publisher");
        Filter filter = new Filter() {

			private static final long serialVersionUID = 1L;

			@Override
            public boolean accept(DocumentModel document) {
                boolean res = false;

                String dcpublisher = (String) document.getPropertyValue("dc:publisher");
                if((CyberoDocumentHelper.isASpaceDocument(document) || CyberoDocumentHelper.isASuperSpaceDocument(document)) && StringUtils.isNotBlank(dcpublisher)) {
                    res = true;
                }

                return res;
            }
        };
        DocumentModelList spaceParentsDoc = CyberoDocumentHelper.getParentList(session, doc, filter, true, true, false);
        // The first accepted ancestor's value replaces the document's own, even when the document
        // already has one.
        if (!spaceParentsDoc.isEmpty()) {
            rne = (String) spaceParentsDoc.get(0).getPropertyValue("dc:publisher");
            doc.setPropertyValue("dc:publisher", rne);
            doSaveDocument = true;
        }

        return doSaveDocument;
    }







}
