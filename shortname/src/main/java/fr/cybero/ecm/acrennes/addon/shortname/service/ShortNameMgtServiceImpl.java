/*
 * Keeps short-name policies contributed to the "policies" extension point, one per document type,
 * in a shared map, and builds group naming rules and identifiers from them. Both naming methods
 * look up the document's type, choose the role or identifier pattern, and pass it to
 * evaluatePattern, which fills it with String.format from ordered arguments taken from caller
 * presets or document properties, searching parent documents when the document's own value is
 * blank.
 */
package fr.cybero.ecm.acrennes.addon.shortname.service;

import fr.cybero.ecm.platform.core.helper.CyberoDocumentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.Filter;
import org.renterio.ecm.core.api.model.Property;
import org.renterio.runtime.model.ComponentContext;
import org.renterio.runtime.model.ComponentInstance;
import org.renterio.runtime.model.DefaultComponent;

public class ShortNameMgtServiceImpl extends DefaultComponent implements ShortNameMgtService {

	private static final Log log = LogFactory.getLog(ShortNameMgtServiceImpl.class);

	public static final String EXTENSION_POINTS_POLICIES = "policies";

	/**
	 * Doctype to policy; written only by the contribution callbacks and deactivate, read by the
	 * lookup methods.
	 */
	protected final Map<String, ShortNameMgtServiceDescriptor> policyDescriptors;

	public ShortNameMgtServiceImpl(){
		this.policyDescriptors = new HashMap<String, ShortNameMgtServiceDescriptor>();
	}


	@Override
	public void deactivate(ComponentContext context) throws Exception {
		if( null != this.policyDescriptors ){
			this.policyDescriptors.clear();
		}
	}

	@Override
	public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor) throws Exception {
		if (EXTENSION_POINTS_POLICIES.equals(extensionPoint)) {
			ShortNameMgtServiceDescriptor pContribution = (ShortNameMgtServiceDescriptor) contribution;
			// A disabled policy is not stored, so unless another policy holds that doctype the
			// naming methods return null for it.
			if(pContribution.getEnabled()) {
				// A later enabled contribution for the same doctype replaces the earlier one.
				policyDescriptors.put(pContribution.getDoctype(), pContribution);
				log.debug("Registered the component: " + contributor.getName());
			}
		}
	}


	@Override
	public void unregisterContribution(Object contribution, String extensionPoint, ComponentInstance contributor) throws Exception {
		if (EXTENSION_POINTS_POLICIES.equals(extensionPoint)) {
			ShortNameMgtServiceDescriptor pContribution = (ShortNameMgtServiceDescriptor) contribution;
			// Removal goes by doctype alone, so it drops whichever policy is stored for that type.
			policyDescriptors.remove(pContribution.getDoctype());
			log.debug("Unregistered the component: " + contributor.getName());
		}
	}


	@Override
	public ShortNameMgtServiceDescriptor getPolicy(DocumentModel document) {
		return this.policyDescriptors.get(document.getType());
	}

	@Override
	public String getGroupeNamingRule(DocumentModel document, Map<String,String> presetArgs) throws ClientException {

		String namingRule = null;
		// With no policy for the type the method logs a warning and returns null rather than
		// throwing.
		ShortNameMgtServiceDescriptor policy = this.policyDescriptors.get(document.getType());
		if(null != policy) {
			ShortNameValidationDescriptor validation = policy.getValidation();

			String pattern = validation.getRolePattern();
			List<ShortNameArgDescriptor> shortNameArgs = validation.getArgs();

			namingRule = this.evaluatePattern(pattern, document, presetArgs, shortNameArgs);
		} else {
			log.warn("missing policy for document type '"+document.getType()+"' ");
		}

		return namingRule;
	}

	@Override
	public String getIdentifier(DocumentModel document, Map<String,String> presetArgs) throws ClientException {

		String namingRule = null;
		ShortNameMgtServiceDescriptor policy = this.policyDescriptors.get(document.getType());
		if(null != policy) {
			ShortNameValidationDescriptor validation = policy.getValidation();

			String pattern = validation.getIdentifierPattern();
			List<ShortNameArgDescriptor> shortNameArgs = validation.getArgs();

			namingRule = this.evaluatePattern(pattern, document, presetArgs, shortNameArgs);
		} else {
			log.warn("missing policy for document type '"+document.getType()+"' ");
		}

		return namingRule;
	}

	private String evaluatePattern(String pattern, DocumentModel document, Map<String,String> presetArgs, List<ShortNameArgDescriptor> shortNameArgs){

		List<String> args = new ArrayList<String>();
		// Arguments are used in list order, which the validation descriptor sorts by each arg's
		// order value, so the nth arg fills the nth format specifier.
		for(ShortNameArgDescriptor arg: shortNameArgs) {

			// custom argument
			if(null != presetArgs && presetArgs.containsKey(arg.getValue())) {
				args.add(presetArgs.get(arg.getValue()));
			}
			// document argument
			else {
				String value = this.getPropertyValue(document, arg.getValue());
				if(StringUtils.isNotBlank(value)) {
					args.add(value);
				} else {
					// A blank value, even after the parent search, aborts the whole evaluation.
					throw new ClientException("cannot build the shortname naming rule: the document property '"+arg.getValue()+"' is blank");
				}
			}
		}

		// Example: pattern "%s-%s" with values "A" and "B" gives "A-B"; surplus arguments are
		// ignored, too few make String.format throw.
		return String.format(pattern, args.toArray());
	}


	/**
	 * Get property
	 */
	private String getPropertyValue(DocumentModel document, String xpath) throws ClientException {
		String value = (String) document.getPropertyValue(xpath);
		if (StringUtils.isBlank(value)) {
			// should browse through the provided document parents in order to find one valid shortname property value
			Map<String, Property> properties = CyberoDocumentHelper.getPropertiesParentDoc(document.getCoreSession(), document, Arrays.asList(new String[] {xpath}),
					new parentFilter(xpath), true, true);

			// The helper is given a filter accepting only documents with a non-blank value at this
			// xpath; when it returns null or an empty map the blank own value is returned, and
			// evaluatePattern then throws.
			if (null != properties && !properties.isEmpty()) {
				value = (String) properties.get(xpath).getValue();
			}
		}

		return value;
	}

	/**
	 * Accepts the documents whose property value is not blank
	 */
	private class parentFilter implements Filter {

		private static final long serialVersionUID = 1L;

		private final String xpath;

		public parentFilter(String xpath) {
			super();
			this.xpath = xpath;
		}

		@Override
		public boolean accept(DocumentModel docModel) {
			try {
				// Any exception reading the property, including a non-String value failing the
				// cast, counts as not accepted.
				return StringUtils.isNotBlank((String) docModel.getPropertyValue(this.xpath));
			} catch (Exception e) {
				// Nothing to do
			}

			return false;
		}
	}



}
