package fr.cybero.ecm.acrennes.addon.shortname.service;

import java.util.Map;

import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.DocumentModel;

/**
 * Patterns are filled from the policy's args in their order attribute. In ShortNameMgtServiceImpl,
 * both builders return null and log a warning when no enabled policy exists for the document's
 * type.
 */
public interface ShortNameMgtService {

	/**
	 * Get the naming rule associated to a document type 
	 * 
	 * @param document the Cybero folder toRegister
	 * @return the naming rule associated to a doctype
	 */
	ShortNameMgtServiceDescriptor getPolicy(DocumentModel document);

	/**
	 * build the naming rule from the Cybero folder config
	 * 
	 * @param document Renterio document
	 * @param presetArgs optional user arguments
	 * @return the group naming rule
	 * @throws ClientException
	 */
	String getGroupeNamingRule(DocumentModel document, Map<String,String> presetArgs) throws ClientException ;

	/**
	 * build the acronym itself from the Cybero folder config
	 * 
	 * @param document Renterio document
	 * @param presetArgs optional user arguments
	 * @return the acronym
	 * @throws ClientException
	 */
	String getIdentifier(DocumentModel document, Map<String,String> presetArgs)	throws ClientException ;

}
