// Stands in for the host's AbstractSecurityPolicy: base of the contributed security policies.
package org.renterio.ecm.core.security;

import org.renterio.ecm.core.query.sql.model.SQLQuery;

public abstract class AbstractSecurityPolicy implements SecurityPolicy {

	@Override
	public boolean isExpressibleInQuery() {
		return false;
	}

	@Override
	public SQLQuery.Transformer getQueryTransformer() {
		return SQLQuery.Transformer.IDENTITY;
	}
}
