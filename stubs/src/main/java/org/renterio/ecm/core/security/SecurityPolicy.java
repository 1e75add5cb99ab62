// Stands in for the host's SecurityPolicy: a contributed rule asked before the ACLs.
package org.renterio.ecm.core.security;

import java.security.Principal;

import org.renterio.ecm.core.api.security.ACP;
import org.renterio.ecm.core.api.security.Access;
import org.renterio.ecm.core.model.Document;
import org.renterio.ecm.core.query.sql.model.SQLQuery;

public interface SecurityPolicy {

	Access checkPermission(Document doc, ACP mergedAcp, Principal principal, String permission, String[] resolvedPermissions, String[] additionalPrincipals);

	boolean isExpressibleInQuery();

	SQLQuery.Transformer getQueryTransformer();
}
