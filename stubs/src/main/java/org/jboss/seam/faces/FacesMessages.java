// Stands in for the host's Seam FacesMessages: the messages added for the user, kept in order.
package org.jboss.seam.faces;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.jboss.seam.international.StatusMessage;

public class FacesMessages {

	private final List<StatusMessage> messages = new ArrayList<StatusMessage>();

	/** Keeps the message, its {0}, {1}... filled with the params when there are any. */
	public void add(StatusMessage.Severity severity, String text, Object... params) {
		this.messages.add(new StatusMessage(severity, (params.length == 0) ? text : MessageFormat.format(text, params)));
	}

	public List<StatusMessage> getCurrentMessages() {
		return this.messages;
	}
}
