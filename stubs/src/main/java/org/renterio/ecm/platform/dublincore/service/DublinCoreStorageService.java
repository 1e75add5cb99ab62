// Stands in for the host's DublinCoreStorageService: the host listener that keeps the dublincore fields.
package org.renterio.ecm.platform.dublincore.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.event.Event;
import org.renterio.ecm.core.event.EventListener;
import org.renterio.ecm.core.event.impl.DocumentEventContext;

public class DublinCoreStorageService implements EventListener {

	/**
	 * On aboutToCreate: dc:creator (when blank) and dc:created; on both events: dc:modified and
	 * the contributor.
	 */
	@Override
	public void handleEvent(Event event) throws ClientException {
		if (!(event.getContext() instanceof DocumentEventContext)) {
			return;
		}
		DocumentModel doc = ((DocumentEventContext) event.getContext()).getSourceDocument();
		if (!doc.hasSchema("dublincore")) {
			return;
		}
		GregorianCalendar now = new GregorianCalendar();
		if ("aboutToCreate".equals(event.getName())) {
			if (StringUtils.isBlank((String) doc.getPropertyValue("dc:creator"))) {
				doc.setPropertyValue("dc:creator", event.getContext().getPrincipal().getName());
			}
			doc.setPropertyValue("dc:created", now);
		}
		doc.setPropertyValue("dc:modified", now);
		addContributor(doc, event);
	}

	/**
	 * Adds the event's user to dc:contributors and makes them dc:lastContributor.
	 */
	public void addContributor(DocumentModel doc, Event event) {
		String user = event.getContext().getPrincipal().getName();
		List<String> contributors = new ArrayList<String>(Arrays.asList((String[]) doc.getPropertyValue("dc:contributors")));
		if (!contributors.contains(user)) {
			contributors.add(user);
			doc.setPropertyValue("dc:contributors", contributors.toArray(new String[contributors.size()]));
		}
		doc.setPropertyValue("dc:lastContributor", user);
	}
}
