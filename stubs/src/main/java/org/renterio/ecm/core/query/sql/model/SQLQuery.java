// Stands in for the host's SQLQuery, as far as a security policy's query transformer names it.
package org.renterio.ecm.core.query.sql.model;

import java.security.Principal;

public class SQLQuery {

	public interface Transformer {

		Transformer IDENTITY = new Transformer() {
			@Override
			public SQLQuery transform(Principal principal, SQLQuery query) {
				return query;
			}
		};

		SQLQuery transform(Principal principal, SQLQuery query);
	}
}
