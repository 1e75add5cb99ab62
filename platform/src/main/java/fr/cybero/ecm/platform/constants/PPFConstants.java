package fr.cybero.ecm.platform.constants;

/**
 * Ppf Constants.
 *
 */
public interface PPFConstants {

	/** The list of targeted publics XPath. */
	String XPATH_LST_TARGETED_PUBLIC = "ttc:lstTargetedPublic";

	/** The Public authorization list XPath. */
	String XPATH_LST_PUBLIC_AUTH = "cybero_space:lstPublicAuth";

}
