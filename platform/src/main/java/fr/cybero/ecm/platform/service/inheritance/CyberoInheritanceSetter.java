package fr.cybero.ecm.platform.service.inheritance;

import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.event.EventContext;

/**
 * Setter of the inheritance mechanism: passes values of a source document down to a destination.
 *
 */
public interface CyberoInheritanceSetter {

	/**
	 * Sets on the destination the values it inherits from the source, without saving it.
	 *
	 * @param context the context of the event that started the inheritance
	 * @param source the document the values come from
	 * @param destination the document that inherits them
	 * @return true when the destination was updated
	 */
	boolean execute(EventContext context, DocumentModel source, DocumentModel destination);

}
