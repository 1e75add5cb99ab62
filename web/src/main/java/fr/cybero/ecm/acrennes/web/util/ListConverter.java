/*
 * JSF converter between a comma-separated string and a list of strings, registered under its class
 * name as converter id.
 */
package fr.cybero.ecm.acrennes.web.util;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

import org.apache.commons.lang.StringUtils;

@FacesConverter(value = "fr.cybero.ecm.acrennes.web.util.ListConverter")
public class ListConverter implements Converter {

	public static final String LIST_SEPARATOR = ",";

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {

		// Adjacent commas count as one separator, so empty items are dropped: "a,,b" gives [a, b],
		// and an empty string gives an empty list.
		String[] split = StringUtils.split(value, LIST_SEPARATOR);

		List<String> elements = new ArrayList<String>(split.length);
		for (String item : split) {
			elements.add(item);
		}

		return elements;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		return StringUtils.join((List) value, LIST_SEPARATOR);
	}

}
