// Stands in for the host's UIDGeneratorService: fills a document's property from the generator of its type.
package org.renterio.ecm.platform.uidgen.service;

import java.util.HashMap;
import java.util.Map;

import org.renterio.ecm.core.api.DocumentException;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.platform.uidgen.AbstractUIDGenerator;
import org.renterio.runtime.api.Framework;
import org.renterio.runtime.model.ComponentInstance;
import org.renterio.runtime.model.DefaultComponent;
import org.w3c.dom.Element;

public class UIDGeneratorService extends DefaultComponent {

	private final Map<String, AbstractUIDGenerator> generators = new HashMap<String, AbstractUIDGenerator>();

	/**
	 * Sets the property of the document type's generator to the value it creates; a type with no
	 * generator is left as it is.
	 */
	public void setUID(DocumentModel doc) throws DocumentException {
		AbstractUIDGenerator generator = this.generators.get(doc.getType());
		if (generator != null) {
			doc.setPropertyValue(generator.getPropertyName(), generator.createUID(doc));
		}
	}

	/**
	 * Takes {@code <generator name class>} with {@code <propertyName>} and its {@code <docType>}s.
	 */
	@Override
	public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor) throws Exception {
		Element e = (Element) contribution;
		AbstractUIDGenerator generator = (AbstractUIDGenerator) Thread.currentThread().getContextClassLoader().loadClass(e.getAttribute("class")).getDeclaredConstructor().newInstance();
		for (Element property : Framework.children(e, "propertyName")) {
			generator.setPropertyName(property.getTextContent().trim());
		}
		for (Element type : Framework.children(e, "docType")) {
			this.generators.put(type.getTextContent().trim(), generator);
		}
	}
}
