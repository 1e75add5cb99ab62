package fr.cybero.ecm.platform.core.helper;

import fr.cybero.ecm.platform.core.utils.exception.CyberoException;

import java.util.Map;

import org.renterio.ecm.automation.AutomationService;
import org.renterio.ecm.automation.OperationContext;
import org.renterio.runtime.api.Framework;

/**
 * Helper running automation operations.
 *
 */
public class CyberoOperationHelper {

	/**
	 * Runs the operation of that id on the context's input.
	 *
	 * @param ctx the operation context (session and input)
	 * @param operationId the operation id
	 * @param params the operation parameters
	 * @return the operation's result
	 * @throws CyberoException when the service is missing or the operation fails
	 */
	public static Object callOperation(OperationContext ctx, String operationId, Map<String, Object> params) throws CyberoException {
		AutomationService service = Framework.getService(AutomationService.class);
		if (null == service) {
			throw new CyberoException("Failed to obtain the automation service");
		}

		try {
			return service.run(ctx, operationId, params);
		} catch (Exception e) {
			throw new CyberoException("Failed to run the operation '" + operationId + "', error: " + e.getMessage(), e);
		}
	}

}
