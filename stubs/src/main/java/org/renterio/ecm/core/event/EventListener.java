// Stands in for the host's EventListener: called at once for each event it listens to.
package org.renterio.ecm.core.event;

import org.renterio.ecm.core.api.ClientException;

public interface EventListener {

	void handleEvent(Event event) throws ClientException;
}
