// Stands in for the host's query engine: the NXQL subset that the project's queries use, evaluated in memory.
package org.renterio.ecm.core.api;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NxqlQuery {

	/**
	 * Only SELECT * FROM Document with an optional WHERE of AND-joined conditions matches; the
	 * host's NXQL also takes OR, parentheses, ORDER BY and other FROM types, which are refused
	 * here.
	 */
	private static final Pattern QUERY = Pattern.compile("(?is)\\s*select\\s+\\*\\s+from\\s+document(?:\\s+where\\s+(.*?))?\\s*");

	private static final Pattern CONDITION = Pattern.compile("(?is)\\s*([\\w:./-]+)\\s*(!=|<>|=|like)\\s*('(?:[^'\\\\]|\\\\.)*'|-?\\d+|\\?)\\s*(and\\s+|$)");

	/**
	 * The documents that meet every condition of the query.
	 */
	static DocumentModelList select(String nxql, Object[] params, List<DocumentModel> documents) {
		Matcher query = QUERY.matcher(nxql);
		if (!query.matches()) {
			throw new ClientException("Unsupported query: " + nxql);
		}
		List<String[]> conditions = new ArrayList<String[]>();
		String where = (query.group(1) == null) ? "" : query.group(1);
		Matcher m = CONDITION.matcher(where);
		int position = 0;
		int param = 0;
		while (position < where.length()) {
			m.region(position, where.length());
			if (!m.lookingAt()) {
				throw new ClientException("Unsupported condition in query: " + where.substring(position));
			}
			String value = m.group(3);
			if ("?".equals(value)) {
				value = String.valueOf(params[param++]);
			} else if (value.startsWith("'")) {
				value = value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
			}
			conditions.add(new String[] { m.group(1), m.group(2).toUpperCase(), value });
			position = m.end();
		}
		DocumentModelList result = new DocumentModelList();
		for (DocumentModel doc : documents) {
			boolean accepted = true;
			for (String[] c : conditions) {
				accepted = accepted && meets(doc, c[0], c[1], c[2]);
			}
			if (accepted) {
				result.add(doc);
			}
		}
		return result;
	}

	private static boolean meets(DocumentModel doc, String name, String op, String expected) {
		Object value;
		if ("ecm:parentId".equals(name)) {
			value = doc.parentId;
		} else if ("ecm:isProxy".equals(name)) {
			value = doc.isProxy() ? "1" : "0";
		} else if ("ecm:isCheckedInVersion".equals(name)) {
			// Fixed at 0 in this stub, while the host's engine gives 1 for checked-in versions.
			value = "0";
		} else if ("ecm:currentLifeCycleState".equals(name)) {
			value = doc.state;
		} else if ("ecm:primaryType".equals(name)) {
			value = doc.getType();
		} else if ("ecm:mixinType".equals(name)) {
			value = (doc.getType() == null) ? new String[0] : doc.hasFacet(expected) ? new String[] { expected } : new String[0];
		} else {
			value = (doc.getProperty(name) == null) ? null : doc.getPropertyValue(name);
		}
		if (value == null) {
			return false;
		}
		Object[] values = (value instanceof Object[]) ? (Object[]) value : new Object[] { value };
		boolean any = false;
		for (Object v : values) {
			String s = String.valueOf(v);
			if ("LIKE".equals(op)) {
				any = any || s.matches(("\\Q" + expected + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
			} else {
				any = any || s.equals(expected);
			}
		}
		return "=".equals(op) || "LIKE".equals(op) ? any : !any;
	}
}
