/*
 * Automation operation that returns, as a JSON blob, the pattern for building a document's LDAP
 * role names together with its identifier. If the document's "acr:shortName" is blank, it first
 * runs SetDocumentShortName with Override set and carries on with the document that operation
 * returns. The naming rule and the identifier both come from ShortNameMgtService with no preset
 * arguments. The DocumentRef variant loads the document through the session and delegates to the
 * DocumentModel variant.
 */
package fr.cybero.ecm.acrennes.addon.shortname.automation;

import fr.cybero.ecm.acrennes.addon.shortname.service.ShortNameMgtService;
import fr.cybero.ecm.platform.core.helper.CyberoOperationHelper;
import fr.cybero.ecm.platform.core.utils.exception.CyberoException;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.automation.OperationContext;
import org.renterio.ecm.automation.OperationException;
import org.renterio.ecm.automation.core.annotations.Context;
import org.renterio.ecm.automation.core.annotations.Operation;
import org.renterio.ecm.automation.core.annotations.OperationMethod;
import org.renterio.ecm.core.api.Blob;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentRef;
import org.renterio.ecm.core.api.impl.blob.StringBlob;

/**
 * GetLDAPRolePattern class
 *
 */
@Operation(id = GetLDAPRolePattern.ID, category = "Document", label = "Get the pattern to build the LDAP roles", description = "Get the pattern to build the LDAP roles. Returns a JSON object like : {\"identifier\" : \"doc-shortname\", "
+ "\"pattern\" : \"struct_doc-shortname_%s\"}")
public class GetLDAPRolePattern {

	/** ID */
	public static final String ID = "Document.GetLDAPRolePattern";

	/** Logger */
	private static final Log log = LogFactory.getLog(GetLDAPRolePattern.class);

	/** Session */
	@Context
	protected CoreSession session;

	/** ShortName management service */
	@Context
	protected ShortNameMgtService snService;

	/**
	 * Default constructor.
	 */
	public GetLDAPRolePattern() {
		super();
	}

	@OperationMethod
	public Blob run(DocumentModel document) throws OperationException {

		Blob pattern = null;

		try {
			// Literal xpath, equal to ShortNameConstants.CST_DOC_XPATH_ACAREN_SHORTNAME.
			String shortName = (String) document.getPropertyValue("acr:shortName");
			if (StringUtils.isBlank(shortName)) {
				// A fresh context on this operation's session with the document as input, so the
				// nested operation works on the same document.
				OperationContext ctxt = new OperationContext(this.session);
				ctxt.setInput(document);

				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("Override", true);

				// SetDocumentShortName returns the document reloaded from the session, so the rule
				// and identifier below are computed from the stored short name.
				document = (DocumentModel) CyberoOperationHelper.callOperation(ctxt, SetDocumentShortName.ID, parameters);
			}

			String rule = this.snService.getGroupeNamingRule(document, null);
			String identifier = this.snService.getIdentifier(document, null);
		
			log.info("Get the LDAP roles pattern '" + rule + "' (identifier=" + identifier + ") of the document '" + document.getPathAsString() + "'");
			JSONObject jso = new JSONObject();
			// When the rule is null the blob is an empty JSON object and the identifier is left
			// out; a rule "struct_doc-shortname_" gives the pattern "struct_doc-shortname_%s".
			if(rule != null) {
				jso.element("pattern", rule + "%s").element("identifier", identifier);
			}

			pattern =new StringBlob(jso.toString(), "application/json");
		} catch (CyberoException e) {
			throw new OperationException(e);
		}


		return pattern;

	}


	@OperationMethod
	public Blob run(DocumentRef documentRef) throws OperationException, ClientException {
		return this.run(this.session.getDocument(documentRef));
	}

}
