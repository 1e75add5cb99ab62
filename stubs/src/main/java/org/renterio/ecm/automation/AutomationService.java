// Stands in for the host's AutomationService: runs the operations contributed by class, under their id.
package org.renterio.ecm.automation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.renterio.ecm.automation.core.annotations.Context;
import org.renterio.ecm.automation.core.annotations.Operation;
import org.renterio.ecm.automation.core.annotations.OperationMethod;
import org.renterio.ecm.automation.core.annotations.Param;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.platform.picture.ImageResize;
import org.renterio.runtime.api.Framework;
import org.renterio.runtime.model.ComponentInstance;
import org.renterio.runtime.model.DefaultComponent;
import org.w3c.dom.Element;

public class AutomationService extends DefaultComponent {

	private final Map<String, Class<?>> operations = new HashMap<String, Class<?>>();

	public AutomationService() {
		putOperation(ImageResize.class);
	}

	private void putOperation(Class<?> type) {
		this.operations.put(type.getAnnotation(Operation.class).id(), type);
	}

	/**
	 * Creates the operation, fills its @Context fields (the session, else a service of the
	 * field's type) and its @Param fields by name, then calls the @OperationMethod that takes the
	 * context's input.
	 */
	public Object run(OperationContext ctx, String operationId, Map<String, Object> params) throws OperationException {
		Class<?> type = this.operations.get(operationId);
		if (type == null) {
			throw new OperationException("No operation with id '" + operationId + "'");
		}
		try {
			Object operation = type.getDeclaredConstructor().newInstance();
			for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					f.setAccessible(true);
					Param param = f.getAnnotation(Param.class);
					if (f.isAnnotationPresent(Context.class)) {
						f.set(operation, (f.getType() == CoreSession.class) ? ctx.getCoreSession() : Framework.getService(f.getType()));
					} else if (param != null && params != null && params.containsKey(param.name())) {
						Object value = params.get(param.name());
						// Only a String given for a boolean or int field is converted here, and
						// any other mismatched value fails in f.set, whereas the host's service
						// adapts parameter values through its registered type adapters.
						if (value instanceof String && (f.getType() == boolean.class || f.getType() == Boolean.class)) {
							value = Boolean.valueOf((String) value);
						} else if (value instanceof String && (f.getType() == int.class || f.getType() == Integer.class)) {
							value = Integer.valueOf((String) value);
						}
						f.set(operation, value);
					} else if (param != null && param.required()) {
						throw new OperationException("Missing parameter '" + param.name() + "' of operation '" + operationId + "'");
					}
				}
			}
			for (Method m : type.getMethods()) {
				if (m.isAnnotationPresent(OperationMethod.class) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isInstance(ctx.getInput())) {
					return m.invoke(operation, ctx.getInput());
				}
			}
			throw new OperationException("Operation '" + operationId + "' takes no input like " + ctx.getInput());
		} catch (InvocationTargetException e) {
			throw (e.getCause() instanceof OperationException) ? (OperationException) e.getCause() : new OperationException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new OperationException(e);
		}
	}

	/**
	 * Takes {@code <operation class>}.
	 */
	@Override
	public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor) throws Exception {
		putOperation(Thread.currentThread().getContextClassLoader().loadClass(((Element) contribution).getAttribute("class")));
	}
}
