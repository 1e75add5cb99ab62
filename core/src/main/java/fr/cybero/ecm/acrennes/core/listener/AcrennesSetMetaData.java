package fr.cybero.ecm.acrennes.core.listener;

import fr.cybero.ecm.acrennes.core.filter.AcrennesPFParentFilter;
import fr.cybero.ecm.platform.core.helper.CyberoDocumentHelper;
import fr.cybero.ecm.platform.core.helper.CyberoSilentProcessRunnerHelper;

import java.io.Serializable;

import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentModelList;
import org.renterio.ecm.core.event.Event;
import org.renterio.ecm.core.event.EventBundle;
import org.renterio.ecm.core.event.PostCommitEventListener;
import org.renterio.ecm.core.event.impl.DocumentEventContext;

/**
 * Listener de setting de MetaDonnées académie, année scolaire, etc.
 *
 */
public class AcrennesSetMetaData implements PostCommitEventListener {



	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleEvent(EventBundle events) throws ClientException {
		// Only documentModified, documentMoved and documentCreatedByCopy trigger work. Other event
		// names are ignored.
		for( Event event : events) {
			DocumentEventContext eventContext = (DocumentEventContext) event.getContext();

			DocumentModel document = eventContext.getSourceDocument();
			if(document.isProxy() || CyberoDocumentHelper.isRuntimeDocument(document)){
				continue;
			}

			if("documentModified".equals(event.getName())){
				this.setModifiedDocMetaData(eventContext, document);
			}else if("documentMoved".equals(event.getName()) || "documentCreatedByCopy".equals(event.getName())){
				this.setMovedDocMetaData(eventContext, document);
			}
		}
	}


	/**
	 * Propagates the metadata (academie, categorie PF, annee scolaire) of a modified PF folder to its descendants.
	 * @param eventContext
	 * @param document
	 * @throws ClientException
	 */
	private void setModifiedDocMetaData(DocumentEventContext eventContext, DocumentModel document) throws ClientException {
		 CyberoSilentProcessRunnerHelper runner = new InnerSetModifiedDocMetaData(eventContext.getCoreSession(), document);
		 runner.silentRun(true);
	}


	/**
	 * [Espace PF]
	 * Des les documents dans les espaces PF sont deplacés, ils recupérent automatiquement les métadonnées contenue dans leur
	 * nouveau parent (enfant de l'espace PF).
	 * @param eventContext
	 * @param document
	 * @throws ClientException
	 */
	private void setMovedDocMetaData(DocumentEventContext eventContext, DocumentModel document) throws ClientException {
		 CyberoSilentProcessRunnerHelper runner = new InnerSetMovedDocMetaData(eventContext.getCoreSession(), document);
		 runner.silentRun(true);
	}


	/**
	 * Class InnerSetModifiedDocMetaData
	 *
	 */
	private class InnerSetModifiedDocMetaData extends CyberoSilentProcessRunnerHelper {

		DocumentModel doc;

		public InnerSetModifiedDocMetaData(CoreSession session, DocumentModel doc) {
			super(session);
			this.doc = doc;
		}

		@Override
		public void run() throws ClientException {
			// Only a folder in a PF domain that carries both tic and pilotage schemas starts
			// propagation. It is its own source, so it keeps its values and its descendants
			// receive them.
			if(doBelongToDomainPF(this.session, this.doc)  &&  this.doc.isFolder() && this.doc.hasSchema("tic") && this.doc.hasSchema("pilotage")){
				updateDocTree(this.session, this.doc, this.doc);
			}
		}

	}






	/**
	 * Class InnerSetMovedDocMetaData
	 *
	 */
	private class InnerSetMovedDocMetaData extends CyberoSilentProcessRunnerHelper {

		DocumentModel doc;

		public InnerSetMovedDocMetaData(CoreSession session, DocumentModel doc) {
			super(session);
			this.doc = doc;
		}


		@Override
		public void run() throws ClientException {
			if(doBelongToDomainPF(this.session, this.doc)){
				//on recupere l'enfant (dans l'espace PF) dont on est fils.
				DocumentModelList parentList = CyberoDocumentHelper.getParentList(this.session, this.doc, new AcrennesPFParentFilter(), true, true);
				// The first ancestor accepted by the PF parent filter supplies the values for the
				// moved document and its subtree.
				if(null != parentList && !parentList.isEmpty()){
					DocumentModel parent = parentList.get(0);
					updateDocTree(this.session, this.doc, parent);
				}else{
			        // no PF parent: the metadata are taken from an empty document, which clears them
					DocumentModel emptyDoc = this.session.createDocumentModel("PortalPage");
			        updateDocTree(this.session, this.doc, emptyDoc);
				}
			}
		}

	}






	/**
	 * check si le doc appartient à un espace de domain PF
	 * @param session
	 * @param document
	 * @return
	 * @throws ClientException
	 */
	private boolean doBelongToDomainPF(CoreSession session, DocumentModel document) throws ClientException{

		boolean status = false;
		// The document belongs to a PF domain only when the domain's acaren:commutateur equals
		// "pf" exactly. No domain means false.
		DocumentModel domain = CyberoDocumentHelper.getDomain(session, document, true);
		if(null != domain) {
			String type = (String) domain.getPropertyValue("acaren:commutateur");
			status = "pf".equals(type);
		}

		return status;
	}







	/**
	 * Copies the tic and pilotage metadata of the root document onto the document and, recursively, onto its children.
	 *
	 * @param session
	 * @param doc
	 * @param root
	 * @throws ClientException
	 */
	private void updateDocTree(CoreSession session, DocumentModel doc, DocumentModel root) throws ClientException {

		// An immutable document, or one with neither schema, is not written, but its children are
		// still visited.
		boolean doSave = false;

		if(!doc.isImmutable() && (doc.hasSchema("tic") || doc.hasSchema("pilotage"))) {
			if(doc.hasSchema("tic")){
				// Values are copied as they are, including null, so a root with empty fields
				// clears them on every descendant.
				Serializable pv = root.getPropertyValue("tic:academie");
				doc.setPropertyValue("tic:academie", pv);

				pv = root.getPropertyValue("tic:categoriePf");
				doc.setPropertyValue("tic:categoriePf", pv);
				doSave = true;
			}

			if(doc.hasSchema("pilotage")){
				Serializable pv = root.getPropertyValue("pilotage:anneeScolaire");
				doc.setPropertyValue("pilotage:anneeScolaire", pv);
				doSave = true;
			}

			if(doSave){
				session.saveDocument(doc);
			}
		}

		if(doc.isFolder()){
			StringBuilder query = new StringBuilder();
			// The query excludes hidden documents, checked-in versions, deleted documents and
			// proxies, so these are never rewritten. Recursion is depth-first with the same root
			// throughout.
			query.append("select * from Document where ecm:mixinType != 'HiddenInNavigation' AND ecm:isCheckedInVersion = 0 AND ");
			query.append("ecm:currentLifeCycleState != 'deleted' AND ecm:isProxy = 0 AND ecm:parentId = '");
			query.append(doc.getId());
			query.append("'");

			DocumentModelList children = session.query(query.toString());
			if(children != null && !children.isEmpty()){
				for(DocumentModel child : children){
					this.updateDocTree(session, child, root);
				}
			}
		}
	}









}
