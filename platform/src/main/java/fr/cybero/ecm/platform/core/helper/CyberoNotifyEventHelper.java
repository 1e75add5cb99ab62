package fr.cybero.ecm.platform.core.helper;

import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.event.EventService;
import org.renterio.ecm.core.event.impl.DocumentEventContext;
import org.renterio.runtime.api.Framework;

/**
 * Helper firing events.
 *
 */
public class CyberoNotifyEventHelper {

	/**
	 * Fires the event on the document with the comment, for the audit trail.
	 *
	 * @param session the session
	 * @param eventName the event name
	 * @param doc the document
	 * @param comment the comment of the audit entry
	 */
	public static void notifyAuditEvent(CoreSession session, String eventName, DocumentModel doc, String comment) throws ClientException {
		EventService eventService = Framework.getService(EventService.class);
		if (null == eventService) {
			throw new ClientException("Failed to obtain the event service");
		}

		DocumentEventContext ctx = new DocumentEventContext(session, session.getPrincipal(), doc);
		ctx.setProperty("comment", comment);
		eventService.fireEvent(ctx.newEvent(eventName));
	}

}
