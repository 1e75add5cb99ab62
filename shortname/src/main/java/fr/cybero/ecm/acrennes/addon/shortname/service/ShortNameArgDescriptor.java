package fr.cybero.ecm.acrennes.addon.shortname.service;

import java.io.Serializable;

import org.renterio.common.xmap.annotation.XNode;
import org.renterio.common.xmap.annotation.XObject;

/**
 * One argument of the naming patterns: its place among the args, and the document property
 * (xpath) or preset key that gives its value.
 */
@XObject("arg")
public class ShortNameArgDescriptor implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** Place of the argument, compared as a number */
	@XNode("@order")
	protected String order;

	/** xpath of the document property, or key of a preset argument */
	@XNode("@value")
	protected String value;

	public String getOrder() {
		return order;
	}

	public String getValue() {
		return value;
	}

}
