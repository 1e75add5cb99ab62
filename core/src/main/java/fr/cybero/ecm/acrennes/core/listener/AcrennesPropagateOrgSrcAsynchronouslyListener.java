package fr.cybero.ecm.acrennes.core.listener;

import fr.cybero.ecm.acrennes.core.constants.AcrennesConstants;
import fr.cybero.ecm.platform.core.helper.CyberoDirectoryMngtHelper;
import fr.cybero.ecm.platform.core.helper.CyberoDocumentHelper;
import fr.cybero.ecm.platform.core.helper.CyberoNotifyEventHelper;
import fr.cybero.ecm.platform.core.helper.CyberoSilentProcessRunnerHelper;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentModelIterator;
import org.renterio.ecm.core.api.Filter;
import org.renterio.ecm.core.event.Event;
import org.renterio.ecm.core.event.EventBundle;
import org.renterio.ecm.core.event.PostCommitEventListener;
import org.renterio.ecm.core.event.impl.DocumentEventContext;

/**
 * Post-commit listener that, on "propagateOrganisationSource", pushes the event's source and/or
 * organisation values down the subtree of the event's source document, then writes an audit entry
 * for each propagation.
 */
public class AcrennesPropagateOrgSrcAsynchronouslyListener implements PostCommitEventListener {


	/** Logguer */
	private static final Log log = LogFactory.getLog(AcrennesPropagateOrgSrcAsynchronouslyListener.class);


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleEvent(EventBundle events) throws ClientException {
		// Events of any other name in the bundle are ignored.
		for( Event event : events) {
			if("propagateOrganisationSource".equals(event.getName())) {
				this.handleEventPropagateOrgSource(event);
			}
		}
	}


	/**
	 * method for traitment propagate organisation source
	 * @param event
	 * @throws ClientException
	 */
	public void handleEventPropagateOrgSource(Event event) throws ClientException {

		// A context that is not a document context is skipped with no propagation, no audit entry
		// and no log.
		if (event.getContext() instanceof DocumentEventContext){
			DocumentEventContext eventContext = (DocumentEventContext) event.getContext();
			CoreSession session = eventContext.getCoreSession();

			DocumentModel document = eventContext.getSourceDocument();

			try {
				String srcOrg = (String) eventContext.getProperty("source");
				String organisation = (String) eventContext.getProperty("organization");

				// Source and organisation are propagated independently, source first. Either, both
				// or neither may be given. When both are blank, an audit entry is still written so
				// the run leaves a trace.
				if(StringUtils.isNotBlank(srcOrg) || StringUtils.isNotBlank(organisation)) {

					if(StringUtils.isNotBlank(srcOrg)) {
						PropagateOrgSourceRunner runner = new PropagateOrgSourceRunner(session, document, srcOrg);
						runner.silentRun(false);

						// The audit message shows the French label of the source from the
						// organisation-sources vocabulary, not its raw code.
						String srcOrgLabel = CyberoDirectoryMngtHelper.instance().getDirectoryEntriesLocalizedLabel(AcrennesConstants.CST_VOCABULARY_ORGANISATION_SOURCES, srcOrg, Locale.FRENCH);
						CyberoNotifyEventHelper.notifyAuditEvent(session, "propagateProcessCompleted", document, String.format("Propagation de la source '%s' de l'espace '%s'", srcOrgLabel, document.getTitle()));
					}

					if(StringUtils.isNotBlank(organisation)){
						PropagateOrganisationRunner runner = new PropagateOrganisationRunner(session, document, organisation);
						runner.silentRun(false);
						CyberoNotifyEventHelper.notifyAuditEvent(session, "propagateProcessCompleted", document, String.format("Propagation de l'organisation '%s' de l'espace '%s'", organisation, document.getTitle()));
					}
				}else {
					CyberoNotifyEventHelper.notifyAuditEvent(session, "propagateProcessCompleted", document, String.format("Propagation de la source (pas de source/organisation) de l'espace '%s'", document.getTitle()));
				}
			}
			catch(Exception e){
				// A failure here skips every later step and audit entry of this event. Failures
				// inside the recursive walks are caught there and do not reach this point. Only
				// the message is logged.
				log.error("Failed to apply the organisation source, error: "+e.getMessage());
			}

			// Logged whether or not the propagation succeeded.
			log.info("Fin du processus de propagation de la source depuis le document '"+(null != document ? document.getTitle() : null)+"'");
		}

	}//handleEventPropagateOrgSource



	/**
	 * class PropagateOrganisationRunner
	 */
	private class PropagateOrganisationRunner extends CyberoSilentProcessRunnerHelper {

		private String organisation;
		private DocumentModel baseDocument;

		public PropagateOrganisationRunner(CoreSession session, DocumentModel baseDocument, String organisation) {
			super(session);
			this.baseDocument = baseDocument;
			this.organisation = organisation;
		}


		/**
		 * Does nothing when the event carried no source document.
		 */
		@Override
		public void run() throws ClientException {
			DocumentModel currentDoc = this.baseDocument;
			if(null != currentDoc) {
				propageOrganisation(currentDoc, this.organisation, this.session);
			}
		}

	}



	/**
	 *
	 * @param container
	 * @param organisation
	 * @param session
	 */
	private void propageOrganisation(DocumentModel container, String organisation, CoreSession session) {
		// Only children accepted by NotSetOrganisationFilter are updated and descended into. A
		// sub-space that already holds its own dc:publisher keeps it, and its whole subtree is
		// left alone. There is no depth limit.
		try {
			/* iterateur sur les 1ers docs enfants : il n'y a pas de limite sur la portion d'espace à propager */
			DocumentModelIterator childrenDocListItr = session.getChildrenIterator(container.getRef(), null , null, new NotSetOrganisationFilter());
			while(childrenDocListItr.hasNext()){
				DocumentModel child = childrenDocListItr.next();
				child.setPropertyValue("dc:publisher", organisation);
				session.saveDocument(child);
				if(child.isFolder()){
					propageOrganisation(child, organisation, session);
				}
			}
		}
		catch(ClientException e){
			// A failure stops the walk below this container only. Siblings iterated by the caller
			// continue.
			log.error("Failed to apply the organisation source to the children of '"+container.getName()+"', error: "+e.getMessage());
		}
	}


	/**
	 * class PropagateOrgSourceRunner
	 */
	private class PropagateOrgSourceRunner extends CyberoSilentProcessRunnerHelper {

		private String source;
		private DocumentModel baseDocument;

		public PropagateOrgSourceRunner(CoreSession session, DocumentModel baseDocument, String source) {
			super(session);
			this.baseDocument = baseDocument;
			this.source = source;
		}


		@Override
		public void run() throws ClientException {
			DocumentModel currentDoc = this.baseDocument;
			if(null != currentDoc) {
				propageSourceOrganisationnelle(currentDoc, this.source, this.session);
			}
		}

	}






	/**
	 *
	 * @param container
	 * @param srcOrg
	 * @param session
	 */
	private void propageSourceOrganisationnelle(DocumentModel container, String srcOrg, CoreSession session) {
		// Only children accepted by NotSetOrganisationSpaceFilter are updated and descended into.
		// A child with the OrganisationSource facet and a non-blank acr:publisher keeps its value,
		// and its whole subtree is left alone.
		try {
			/* iterateur sur les 1ers docs enfants : il n'y a pas de limite sur la portion d'espace à propager */
			DocumentModelIterator childrenDocListItr = session.getChildrenIterator(container.getRef(), null , null, new NotSetOrganisationSpaceFilter());
			while(childrenDocListItr.hasNext()){
				DocumentModel child = childrenDocListItr.next();
				child.setPropertyValue("acr:publisher", srcOrg);
				session.saveDocument(child);
				if(child.isFolder()){
					propageSourceOrganisationnelle(child, srcOrg, session);
				}
			}
		}
		catch(ClientException e){
			log.error("Failed to apply the organisation source to the children of '"+container.getName()+"', error: "+e.getMessage());
		}
	}



	/**
	 * class NotSetOrganisationSpaceFilter
	 */
	private class NotSetOrganisationSpaceFilter implements Filter {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean accept(DocumentModel docModel) {

			// Accepts by default. Rejects immutable, deleted and hidden documents and those
			// without the acaren schema. The acr:publisher check applies only to documents with
			// the OrganisationSource facet, so other documents are overwritten even when they
			// already have a value.
			boolean status = true;

			try{
				//ne traiter que les documents d'un espace, non immutables, non supprimés.
				if(docModel.isImmutable() || "deleted".equals(docModel.getCurrentLifeCycleState()) || docModel.hasFacet("HiddenInNavigation") || !docModel.hasSchema("acaren")) {
					return false;
				}

				//si sous espace ET si le doc a une orgSrc alors se baser dessus ET ne pas la changer
				if(docModel.hasFacet("OrganisationSource")) {
					//a partir du moment ou il y a une source dans un sous espace alors ne pas la changer
					String srcOrg = (String) docModel.getPropertyValue("acr:publisher");
					if( StringUtils.isNotBlank(srcOrg)) {
						status = false;
					}
				}
			}
			catch(Exception e){
				log.error("failed to evaluate the filter status on the document '"+docModel.getName()+"', error: "+e.getMessage());
				// A document whose evaluation fails is rejected, so it and its subtree are left
				// unchanged.
				status = false;
			}

			return status;
		}
	}




	/**
	 * class NotSetOrganisationFilter
	 */
	private class NotSetOrganisationFilter implements Filter {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean accept(DocumentModel docModel) {

			// Same exclusions as the source filter, but requires dublincore. The dc:publisher
			// check applies only to space documents, so a non-space child is overwritten even when
			// it already has a publisher.
			boolean status = true;

			try{
				//ne traiter que les documents d'un espace, non immutables, non supprimés.
				if(docModel.isImmutable() || "deleted".equals(docModel.getCurrentLifeCycleState()) || docModel.hasFacet("HiddenInNavigation") || !docModel.hasSchema("dublincore")) {
					return false;
				}

				// Si le doc est un sous espace ET si le doc a un org alors se baser dessus ET ne pas la changer
				if(CyberoDocumentHelper.isASpaceDocument(docModel)) {
					// a partir du moment ou il y a un org-src dans un sous espace alors ne pas la changer
					String org = (String) docModel.getPropertyValue("dc:publisher");
					if( StringUtils.isNotBlank(org)) {
						status = false;
					}
				}
			}
			catch(Exception e){
				log.error("failed to evaluate the filter status on the document '"+docModel.getName()+"', error: "+e.getMessage());
				status = false;
			}

			return status;
		}
	}



}
