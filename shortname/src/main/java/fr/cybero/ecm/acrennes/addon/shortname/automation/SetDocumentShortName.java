/*
 * Automation operation that fills "acr:shortName" on documents that have the "acaren" schema.
 * Immutable documents and documents without that schema raise an OperationException. An existing
 * non-blank value is kept, with a warning, unless the Override parameter is true. The value is
 * written by the UID generator service inside a silent run of UpdateDocumentRunner that also saves
 * the document, and the result is the document reloaded from the session.
 */
package fr.cybero.ecm.acrennes.addon.shortname.automation;

import fr.cybero.ecm.acrennes.addon.shortname.constants.ShortNameConstants;
import fr.cybero.ecm.platform.core.helper.CyberoSilentProcessRunnerHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.automation.OperationException;
import org.renterio.ecm.automation.core.annotations.Context;
import org.renterio.ecm.automation.core.annotations.Operation;
import org.renterio.ecm.automation.core.annotations.OperationMethod;
import org.renterio.ecm.automation.core.annotations.Param;
import org.renterio.ecm.automation.core.collectors.DocumentModelCollector;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentException;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentRef;
import org.renterio.ecm.core.event.EventService;
import org.renterio.ecm.core.versioning.VersioningService;
import org.renterio.ecm.platform.uidgen.service.ServiceHelper;
import org.renterio.ecm.platform.uidgen.service.UIDGeneratorService;

/**
 * SetDocumentShortName class
 *
 */
@Operation(id = SetDocumentShortName.ID, category = "Document", label = "Set a document's short name", description = "Set the short name metadata of a document if the document is intended to own one. If the document is intended to own one but it is not filled yet, compute this data and set it on the document. Return the updated document.")
public class SetDocumentShortName {

	/** ID */
	public static final String ID = "Document.SetDocumentShortName";

	/** Logger */
	private static final Log log = LogFactory.getLog(SetDocumentShortName.class);

	/** list of filtered services */
	private static final List<Class<?>> FILTERED_SERVICES_LIST = new ArrayList<Class<?>>() {
		private static final long serialVersionUID = 1L;
		{
			// These classes are handed to silentRun as the list of services to filter while the
			// update runs.
			add(EventService.class);
			add(VersioningService.class);
		}
	};

	/** Session */
	@Context
	protected CoreSession session;

	/** Override optional parameter */
	@Param(name = "Override", required = false)
	protected boolean override = false;

	/**
	 * Default constructor.
	 */
	public SetDocumentShortName() {
		super();
	}

	@OperationMethod(collector = DocumentModelCollector.class)
	public DocumentModel run(DocumentModel document) throws OperationException {
		DocumentModel result = document;

		// Immutability is checked before the schema, so an immutable document fails even if it has
		// the schema.
		if (document.isImmutable()) {
			throw new OperationException("The document is immutable");
		} else if (document.hasSchema("acaren")) {
			try {
				String shortName = (String) document.getPropertyValue(ShortNameConstants.CST_DOC_XPATH_ACAREN_SHORTNAME);
				// When neither condition holds, the input document is returned unchanged.
				if (StringUtils.isBlank(shortName) || this.override) {
					result = this.SetShortNameProperty(document);
					log.info("shortName is set for the document '" + result.getPathAsString() + "'");
				} else {
					log.warn("Not allowed to override the existing shortName of the document '" + document.getPathAsString() + "'");
				}
			} catch (Exception e) {
				throw new OperationException(e);
			}
		} else {
			throw new OperationException("The document is not intended to own this meta-data");
		}

		return result;

	}

	@OperationMethod(collector = DocumentModelCollector.class)
	public DocumentModel run(DocumentRef documentRef) throws OperationException {
		return this.run(this.session.getDocument(documentRef));
	}

	/**
	 * Returns a copy fetched again by reference rather than the model that was passed in, so the
	 * caller sees what was saved.
	 */
	private DocumentModel SetShortNameProperty(DocumentModel document) throws DocumentException {
		UpdateDocumentRunner runner = new UpdateDocumentRunner(this.session, document);
		runner.silentRun(true, FILTERED_SERVICES_LIST);

		return runner.getDocument();
	}

	private class UpdateDocumentRunner extends CyberoSilentProcessRunnerHelper {

		private DocumentModel document;

		public UpdateDocumentRunner(CoreSession session, DocumentModel document) {
			super(session);

			this.document = document;
		}

		@Override
		public void run() throws ClientException {
			try {
				// The generator service computes the value and writes it onto this document; the
				// save that follows persists it in the same silent run.
				UIDGeneratorService generatorService = ServiceHelper.getUIDGeneratorService();
				generatorService.setUID(this.document);
				// Here "session" is the helper's field, set by super(session), not the outer
				// operation's field.
				this.session.saveDocument(this.document);
			} catch (DocumentException e) {
				// Only the message of the DocumentException is kept; its stack trace is not
				// chained.
				throw new ClientException("Faild to generate shortname, error: " + e.getLocalizedMessage());
			}
		}

		public DocumentModel getDocument() throws ClientException {
			return this.session.getDocument(this.document.getRef());
		}
	}
}
