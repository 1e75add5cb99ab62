// Stands in for the host's ResourcesAccessor: the user's message bundle.
package org.renterio.ecm.webapp.helpers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class ResourcesAccessor {

	/** The entries of the class path's "messages" resource bundle. */
	public Map<String, String> getMessages() {
		ResourceBundle bundle = ResourceBundle.getBundle("messages", Locale.getDefault(), Thread.currentThread().getContextClassLoader());
		Map<String, String> messages = new HashMap<String, String>();
		for (String key : bundle.keySet()) {
			messages.put(key, bundle.getString(key));
		}
		return messages;
	}
}
