/*
 * Background work that creates one user's workspace. work() opens a session, hands it with the
 * username to AcrennesUserWorkspaceService, then logs wait time, execution time and queue size. It
 * fails with UnsupportedOperationException when another UserWorkspaceService implementation is
 * registered.
 */
package fr.cybero.ecm.acrennes.core.services;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.core.work.AbstractWork;
import org.renterio.ecm.core.work.api.WorkManager;
import org.renterio.ecm.platform.userworkspace.api.UserWorkspaceService;
import org.renterio.runtime.api.Framework;

public class UserworkspaceCreationWork extends AbstractWork {

	public static final String UWS_CATEGORY = "USERWORKSPACE_CREATION";

	public static final String UWS_QUEUE_ID = "userworkspaces-creation-queue";

	private static final Log uwLog = LogFactory.getLog("fr.cybero.userworkspaces");

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = -9034677557639603196L;

	private final String username;

	/**
	 * Constructor
	 */
	public UserworkspaceCreationWork(String username) {
		// The work id joins category and username, e.g. "u1" gives "USERWORKSPACE_CREATION/u1".
		super(UWS_CATEGORY + "/" + username);
		this.username = username;
	}

	public void work() throws Exception {

		// Must run before the service call, which uses this.session.
		this.initSession();

		UserWorkspaceService service = Framework.getService(UserWorkspaceService.class);

		// Only the Acrennes implementation offers asyncCreateUserWorkspace.
		if (service instanceof AcrennesUserWorkspaceService) {

			AcrennesUserWorkspaceService acrService = (AcrennesUserWorkspaceService) service;
			acrService.asyncCreateUserWorkspace(this.session, this.username);

			Date now = new Date();
			// Both durations end now: scheduled at 1000, started at 1300, now 1500 gives elapsed
			// 200 and scheduled 500, the value logged as waiting time.
			long elasped = now.getTime() - this.getStartTime();
			long scheduled = now.getTime() - this.getSchedulingTime();

			WorkManager workManager = Framework.getLocalService(WorkManager.class);
			int queueSize = workManager.getQueueSize(UWS_QUEUE_ID, null) - 1;
			uwLog.info("Création espace " + this.getTitle() + ", temps d'attente " + scheduled + "ms, temps d'exécution : " + elasped + "ms, taille file d'attente : " + queueSize);

		} else {
			throw new UnsupportedOperationException("Service AcrennesUserWorkspaceService introuvable");
		}

	}

	@Override
	public String getCategory() {
		return UWS_CATEGORY;
	}

	public String getUsername() {
		return this.username;
	}

	/**
	 * The title is the work id, so the log line shows category and username.
	 */
	public String getTitle() {
		return this.getId();
	}
}
