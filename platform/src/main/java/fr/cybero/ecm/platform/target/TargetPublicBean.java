package fr.cybero.ecm.platform.target;

import java.util.HashMap;
import java.util.List;

import org.renterio.ecm.core.api.ClientException;

/**
 * Interface for TargetPublicBean.
 *
 */
public interface TargetPublicBean {

	/**
	 * Create and add a new PublishAuth to the publishAuth list.
	 *
	 * @throws ClientException
	 */
	void addTargetPublicAuth() throws ClientException;

	/**
	 * Remove a specific PublishAuth from the publishAuth list.
	 *
	 * @param publicAuthId
	 * @throws ClientException
	 */
	void removeTargetPublicAuth(String publicAuthId) throws ClientException;

	/**
	 * Allow modifications on the selected Public Authorization.
	 *
	 * @param publishAuthId
	 */
	void modifyTarget(String publishAuthId);

	/**
	 * Getter of groupName.
	 * 
	 * @return the groupName
	 */
	List<String> getGroupName();

	/**
	 * Setter of groupName.
	 * 
	 * @param groupName the groupName to set
	 */
	void setGroupName(List<String> groupName);

	/**
	 * Getter of label.
	 * 
	 * @return the label
	 */
	String getLabel();

	/**
	 * Setter of label.
	 * 
	 * @param label the label to set
	 */
	void setLabel(String label);

	/**
	 * Getter of order.
	 * 
	 * @return the order
	 */
	Integer getOrder();

	/**
	 * Setter of order.
	 * 
	 * @param order the order to set
	 */
	void setOrder(Integer order);

	/**
	 * Getter of lstPublishAuth.
	 * 
	 * @return the lstPublishAuth
	 * @throws ClientException
	 */
	List<HashMap<String, Object>> getLstPublishAuth() throws ClientException;

	/**
	 * Cancel modifications.
	 */
	void cancelModify();

	/**
	 * Apply modifications.
	 */
	void validateModify();

}
