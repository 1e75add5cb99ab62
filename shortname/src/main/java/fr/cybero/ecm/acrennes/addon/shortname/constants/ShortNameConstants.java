package fr.cybero.ecm.acrennes.addon.shortname.constants;

/**
 * ShortNameConstants interface
 *
 */
public interface ShortNameConstants {

	/** renterio.conf property to configure the maximum size of the raw shortname (prefix) */
	public static final String ACRENNES_MAX_SHORTNAME_RAW_SIZE_PROPERTY = "acrennes.shortname.raw.maxsize";

	/** key for the renterio id generator */
	public static final String SEQUENCE_KEY = "SHORTNAME";

	/** ShortNames xpath reference name */
	public static final String CST_DOC_XPATH_ACAREN_SHORTNAME = "acr:shortName";


}
