package fr.cybero.ecm.platform.core.helper;

import org.apache.commons.lang.StringUtils;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.platform.usermanager.UserManager;
import org.renterio.runtime.api.Framework;

/**
 * Helper on users.<br />
 * Ce helper est un singleton.
 *
 */
public class CyberoUserMngtHelper {

	/** Unique instance */
	private static CyberoUserMngtHelper instance;

	private CyberoUserMngtHelper() {
		super();
	}

	public static synchronized CyberoUserMngtHelper instance() {
		if (null == instance) {
			instance = new CyberoUserMngtHelper();
		}
		return instance;
	}

	/**
	 * Get the full name of a user: "first last".
	 *
	 * @param username the user
	 * @return the full name, or the username when the user is unknown or both names are blank
	 */
	public String getCurrentUserFullName(String username) throws ClientException {
		DocumentModel user = this.getUserManager().getUserModel(username);
		if (null == user) {
			return username;
		}

		String fullName = (StringUtils.trimToEmpty((String) user.getPropertyValue("user:firstName")) + " " + StringUtils.trimToEmpty((String) user.getPropertyValue("user:lastName"))).trim();
		return StringUtils.isNotBlank(fullName) ? fullName : username;
	}

	/**
	 * Get a property of a user.
	 *
	 * @param username the user
	 * @param xpath the property, e.g. user:email
	 * @return the value, or null when the user is unknown
	 */
	public String getUserProperty(String username, String xpath) throws ClientException {
		DocumentModel user = this.getUserManager().getUserModel(username);
		return (null == user) ? null : (String) user.getPropertyValue(xpath);
	}

	private UserManager getUserManager() throws ClientException {
		UserManager userManager = Framework.getService(UserManager.class);
		if (null == userManager) {
			throw new ClientException("Failed to obtain the user manager");
		}
		return userManager;
	}

}
