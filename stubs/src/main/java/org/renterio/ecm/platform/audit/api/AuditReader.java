// Stands in for the host's audit trail: the host listener that logs each event carrying a comment.
package org.renterio.ecm.platform.audit.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.renterio.ecm.core.event.Event;
import org.renterio.ecm.core.event.EventListener;
import org.renterio.ecm.core.event.impl.DocumentEventContext;

/**
 * Entries stay in memory; non-document events get a null document id, so lookups by id, which keep
 * arrival order, never return them.
 */
public class AuditReader implements EventListener {

	private final List<LogEntry> entries = new ArrayList<LogEntry>();

	@Override
	public synchronized void handleEvent(Event event) {
		Serializable comment = event.getContext().getProperty("comment");
		if (comment != null) {
			String docId = (event.getContext() instanceof DocumentEventContext) ? ((DocumentEventContext) event.getContext()).getSourceDocument().getId() : null;
			this.entries.add(new LogEntry(event.getName(), docId, String.valueOf(comment)));
		}
	}

	/** The entries logged for the document, oldest first. */
	public synchronized List<LogEntry> getLogEntriesFor(String docId) {
		List<LogEntry> list = new ArrayList<LogEntry>();
		for (LogEntry entry : this.entries) {
			if (docId.equals(entry.getDocUUID())) {
				list.add(entry);
			}
		}
		return list;
	}

	public static class LogEntry {

		private final String eventId;

		private final String docUUID;

		private final String comment;

		LogEntry(String eventId, String docUUID, String comment) {
			this.eventId = eventId;
			this.docUUID = docUUID;
			this.comment = comment;
		}

		public String getEventId() {
			return this.eventId;
		}

		public String getDocUUID() {
			return this.docUUID;
		}

		public String getComment() {
			return this.comment;
		}
	}
}
