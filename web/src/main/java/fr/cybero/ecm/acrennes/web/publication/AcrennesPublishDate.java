package fr.cybero.ecm.acrennes.web.publication;

import java.util.Date;

/**
 * Acaren: edit publication date
 */
public interface AcrennesPublishDate {

	/**
	 * Returns the issued date being edited.
	 */
	Date getDate();

	/**
	 * Holds the edited value until it is saved or discarded.
	 */
	void setDate(Date date);

	/**
	 * Saves the issued date of the online document.
	 * 
	 * @return The outcome which points on the page the user see in browser.
	 */
	String updateDocumentDate();

	/**
	 * Discards the edited issued date of the online document.
	 * 
	 * @return The outcome which points on the page the user see in browser.
	 */
	String cancel();
}
