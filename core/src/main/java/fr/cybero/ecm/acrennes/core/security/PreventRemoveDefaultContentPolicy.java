/*
 * Denies removal of any document whose dc:creator equals, ignoring case, the creator name taken
 * from a framework property, with a fixed default. Every other permission, and any document whose
 * creator cannot be read, gets UNKNOWN, so this policy makes no decision for them.
 */
package fr.cybero.ecm.acrennes.core.security;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.core.api.DocumentException;
import org.renterio.ecm.core.api.security.ACP;
import org.renterio.ecm.core.api.security.Access;
import org.renterio.ecm.core.api.security.SecurityConstants;
import org.renterio.ecm.core.model.Document;
import org.renterio.ecm.core.query.sql.model.SQLQuery;
import org.renterio.ecm.core.security.AbstractSecurityPolicy;
import org.renterio.runtime.api.Framework;

/**
 * Cette policy de sécurité interdit la suppression des documents créés par l'utilisateur configuré
 * pour le contenu par défaut des espaces école.
 *
 */
public class PreventRemoveDefaultContentPolicy extends AbstractSecurityPolicy {

	/** Default logger. */
	private static final Log log = LogFactory.getLog("PreventRemoveDefaultContentPolicy");

	/**
	 * Resolved once, when the policy instance is created; later property changes are not seen.
	 */
	private String creator = Framework.getProperty("acrennes.espacesecole.creator", "adminespaceecole");

	public Access checkPermission(Document doc, ACP mergedAcp, Principal principal, String permission, String[] resolvedPermissions,
			String[] additionalPrincipals) {
		// Only the exact REMOVE permission string is checked.
		if (permission.equals(SecurityConstants.REMOVE)) {
			try {
				String docCreator = (String) doc.getPropertyValue("dc:creator");
				if (StringUtils.equalsIgnoreCase(this.creator, docCreator)) {
					return Access.DENY;
				}
			} catch (DocumentException e) {
				// Do nothing
			}
		}
		
		// Also reached when reading dc:creator throws, leaving that document unprotected by this
		// policy.
		return Access.UNKNOWN;
	}

	@Override
	public boolean isExpressibleInQuery() {
		return true;
	}

	/**
	 * Identity transformer leaves search queries unfiltered, consistent with this policy never
	 * denying read access.
	 */
	@Override
	public SQLQuery.Transformer getQueryTransformer() {
		return SQLQuery.Transformer.IDENTITY;

	}
}
