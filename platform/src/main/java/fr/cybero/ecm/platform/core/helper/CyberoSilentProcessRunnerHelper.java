package fr.cybero.ecm.platform.core.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.UnrestrictedSessionRunner;
import org.renterio.ecm.core.event.EventService;
import org.renterio.ecm.core.versioning.VersioningService;
import org.renterio.runtime.api.Framework;

/**
 * Runner whose run() works with some services off: what it saves fires no event.
 *
 */
public abstract class CyberoSilentProcessRunnerHelper extends UnrestrictedSessionRunner {

	/** Services filtered by default */
	public static final List<Class<?>> DEFAULT_FILTERED_SERVICES = Collections.unmodifiableList(Arrays.<Class<?>> asList(EventService.class, VersioningService.class));

	public CyberoSilentProcessRunnerHelper(CoreSession session) {
		super(session);
	}

	/**
	 * Runs run() with the default services off.
	 *
	 * @param unrestricted true to run as the system user, false as the session's user
	 */
	public void silentRun(boolean unrestricted) throws ClientException {
		this.silentRun(unrestricted, DEFAULT_FILTERED_SERVICES);
	}

	/**
	 * Runs run() with the listed services off for its duration, then puts them back as they were.
	 * Automatic versioning follows the save events, so it is off whenever the event service is.
	 *
	 * @param unrestricted true to run as the system user, false as the session's user
	 * @param filteredServices the services to switch off
	 */
	public void silentRun(boolean unrestricted, List<Class<?>> filteredServices) throws ClientException {
		EventService eventService = filteredServices.contains(EventService.class) ? Framework.getService(EventService.class) : null;
		boolean blocked = (null != eventService) && eventService.setBlocked(true);

		try {
			if (unrestricted) {
				this.runUnrestricted();
			} else {
				this.run();
			}
		} finally {
			if (null != eventService) {
				eventService.setBlocked(blocked);
			}
		}
	}

}
