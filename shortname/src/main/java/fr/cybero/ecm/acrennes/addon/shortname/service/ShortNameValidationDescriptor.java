/*
 * Holds the validation element of a policy: directory and attribute values, the role and
 * identifier patterns, and the arguments read from args/arg. XMap passes all arg elements to
 * setArgs, which sorts them by numeric order so the service can fill pattern placeholders by
 * position.
 */
package fr.cybero.ecm.acrennes.addon.shortname.service;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.renterio.common.xmap.annotation.XNode;
import org.renterio.common.xmap.annotation.XNodeList;
import org.renterio.common.xmap.annotation.XObject;

@XObject("validation")
public class ShortNameValidationDescriptor implements Serializable, Cloneable {


	private static final long serialVersionUID = 1L;

	@XNode("directory")
	protected String directory;

	@XNode("attribute")
	protected String attribute;

	@XNode("role_pattern")
	protected String rolePattern;

	@XNode("identifier_pattern")
	protected String identifierPattern;

	protected List<ShortNameArgDescriptor> args;

    @XNodeList(value = "args/arg", type = ShortNameArgDescriptor[].class, componentType = ShortNameArgDescriptor.class)
    public void setArgs(ShortNameArgDescriptor[] args) {
        // Arrays.asList wraps the given array, so sorting also reorders that array, and the list
        // cannot grow or shrink.
        this.args = Arrays.asList(args);

        // sort arguments by order
      	Collections.sort(this.args, new Comparator<ShortNameArgDescriptor>() {
    		@Override
    		public int compare(ShortNameArgDescriptor a1, ShortNameArgDescriptor a2) {
    			// Each order must parse as an int or the sort throws NumberFormatException; orders
    			// "2", "1", "10" sort to 1, 2, 10 rather than text order.
    			int orderA1 = Integer.parseInt(a1.getOrder());
    			int orderA2 = Integer.parseInt(a2.getOrder());
    			return orderA1-orderA2;
    		}
    	});
    }

    public List<ShortNameArgDescriptor> getArgs() {
        return this.args;
    }

    public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getRolePattern() {
		return rolePattern;
	}

	public void setRolePattern(String pattern) {
		this.rolePattern = pattern;
	}


	public String getIdentifierPattern() {
		return identifierPattern;
	}


	public void setIdentifierPattern(String identifierPattern) {
		this.identifierPattern = identifierPattern;
	}

}
