/*
 * Holds one short-name policy read by XMap from a "policy" element: the enabled and doctype
 * attributes and a nested validation element. The service implementation stores registered
 * policies keyed by doctype and reads the validation part for its patterns and arguments.
 */
package fr.cybero.ecm.acrennes.addon.shortname.service;

import java.io.Serializable;

import org.renterio.common.xmap.annotation.XNode;
import org.renterio.common.xmap.annotation.XObject;

/**
 * Definition of a short name policy for a document type
 */
@XObject("policy")
public class ShortNameMgtServiceDescriptor implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Checked at registration; a policy with false here is not stored by the service.
     */
    @XNode("@enabled")
    protected Boolean enabled;

    @XNode("@doctype")
    protected String doctype;

    @XNode("validation")
    protected ShortNameValidationDescriptor validation;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getDoctype() {
        return doctype;
    }

    public void setDoctype(String doctype) {
        this.doctype = doctype;
    }

    public ShortNameValidationDescriptor getValidation() {
        return validation;
    }

    public void setValidation(ShortNameValidationDescriptor validation) {
        this.validation = validation;
    }


}
