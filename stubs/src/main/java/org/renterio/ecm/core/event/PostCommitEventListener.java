// Stands in for the host's PostCommitEventListener: called at save time with the events since the last save.
package org.renterio.ecm.core.event;

import org.renterio.ecm.core.api.ClientException;

public interface PostCommitEventListener {

	void handleEvent(EventBundle events) throws ClientException;
}
