/*
 * UID generator that derives a document's short name from its title and picks the first candidate
 * not yet used in a directory. createUID gets the document's policy from ShortNameMgtService, then
 * takes candidates from ShortNameIterator. For each candidate it builds the group naming rule with
 * that candidate preset as "acr:shortName" and looks the rule up in the directory and attribute
 * named by the policy's validation; the first candidate with no match is returned. No policy, 1000
 * rejected candidates or any exception all give null. Both services are looked up lazily and
 * cached.
 */
package fr.cybero.ecm.acrennes.addon.shortname.generators;

import fr.cybero.ecm.acrennes.addon.shortname.constants.ShortNameConstants;
import fr.cybero.ecm.acrennes.addon.shortname.service.ShortNameMgtService;
import fr.cybero.ecm.acrennes.addon.shortname.service.ShortNameMgtServiceDescriptor;
import fr.cybero.ecm.acrennes.addon.shortname.service.ShortNameValidationDescriptor;
import fr.cybero.ecm.platform.core.helper.CyberoDirectoryMngtHelper;
import fr.cybero.ecm.platform.core.utils.exception.CyberoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.common.utils.IdUtils;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentException;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentModelList;
import org.renterio.ecm.platform.query.api.PageProvider;
import org.renterio.ecm.platform.query.api.PageProviderService;
import org.renterio.ecm.platform.uidgen.AbstractUIDGenerator;
import org.renterio.runtime.api.Framework;

/**
 * ShortNameGenerator class
 *
 */
public class ShortNameGenerator extends AbstractUIDGenerator {

	/** logger */
	private static final Log log = LogFactory.getLog(ShortNameGenerator.class);

	/** max size property (renterio.conf) */
	private int maxShortNameSize = Integer.parseInt(Framework.getProperty(ShortNameConstants.ACRENNES_MAX_SHORTNAME_RAW_SIZE_PROPERTY, "50"));

	/** ShortName management service */
	private ShortNameMgtService snService;

	@Override
	public String getSequenceKey(DocumentModel dm) throws DocumentException {
		// Every document uses the same sequence key.
		return ShortNameConstants.SEQUENCE_KEY;
	}

	@Override
	public String createUID(DocumentModel document) throws DocumentException {
		String shortName = null;

		try {
			// A null policy means this document type gets no short name, and null is returned.
			ShortNameMgtServiceDescriptor policy = this.getSNService().getPolicy(document);

			if (null != policy) {
				String currentValue = (String) document.getPropertyValue(ShortNameConstants.CST_DOC_XPATH_ACAREN_SHORTNAME);
				if (StringUtils.isNotBlank(currentValue)) {
					log.warn("The current value of the shortname metada ('" + currentValue + "') is about to be overriden for the document '" + document.getPathAsString() + "'");
				}

				Iterator<String> snItr = new ShortNameIterator(document);
				while ((null == shortName) && snItr.hasNext()) {
					String sn = snItr.next();

					Map<String, String> presetArgs = new HashMap<String, String>();
					// The candidate is preset so the rule reflects it instead of the value stored
					// on the document.
					presetArgs.put(ShortNameConstants.CST_DOC_XPATH_ACAREN_SHORTNAME, sn);
					String namingRule = this.getSNService().getGroupeNamingRule(document, presetArgs);

					ShortNameValidationDescriptor validation = policy.getValidation();
					// A null or empty result means no directory entry uses this rule yet, so the
					// candidate is taken.
					DocumentModelList items = CyberoDirectoryMngtHelper.instance().getItems(validation.getDirectory(), validation.getAttribute(), namingRule);

					if ((null == items) || items.isEmpty()) {
						shortName = sn;
						log.info("shortname '" + shortName + "' is set to the document '" + document.getPathAsString() + "'");
					}
				}

				if (null == shortName) {
					log.warn("Failed to build a short name for the current document '" + document.getPathAsString() + "' (all attempts failed)");
				}
			} else {
				log.info("missing policy for document type '" + document.getType() + "' ");
			}

		} catch (Exception e) {
			log.warn("Failed to build a short name for the current document '" + document.getPathAsString() + "', error: " + e.getMessage());
			// Failures such as a missing service, page provider or validation descriptor end here,
			// so callers receive null instead of an exception.
			shortName = null;
		}

		return shortName;
	}

	private ShortNameMgtService getSNService() throws CyberoException {

		if (null == this.snService) {
			// Looked up once per generator instance; later calls reuse the cached service.
			this.snService = Framework.getLocalService(ShortNameMgtService.class);

			if (null == this.snService) {
				throw new CyberoException("Failed to obtain the short name service");
			}
		}

		return this.snService;
	}

	private class ShortNameIterator implements Iterator<String> {

		/** iterator infinite loop protection */
		private static final int MAX_ATTEMPTS_NBR = 1000;

		/** Raw shortname (built from the document title) */
		private String rawShortName;

		/** Page provider service */
		private PageProviderService ppService;

		/** List of used shortname iterations */
		private List<Integer> itrList;

		/** Iteration count */
		private int itrCount;

		/** Next iteration number */
		private int next = 0;

		/**
		 * Page provider that receives the "raw%" pattern as its only query parameter.
		 */
		private static final String PAGE_PROVIDER_NAME = "GET_SIMILAR_SHORTNAME";

		public ShortNameIterator(DocumentModel document) throws CyberoException {
			super();
			this.itrCount = 0;
			this.itrList = new ArrayList<Integer>();
			// Computed first because both the query and the regex below are built from it.
			this.rawShortName = this.generateShortName(document);

			// The raw name plus "%" is the query parameter, so longer names can match. The regex
			// below keeps only the raw name followed by up to nine digits, which an int holds.
			// Only the current page of results is read.
			List<DocumentModel> uList = this.getSimilarShortNamesList(document.getCoreSession(), this.rawShortName + "%");
			if ((null != uList) && (0 < uList.size())) {
				Pattern p = Pattern.compile(this.rawShortName + "(\\d{0,9})$");

				for (DocumentModel doc : uList) {
					String sn = (String) doc.getPropertyValue(ShortNameConstants.CST_DOC_XPATH_ACAREN_SHORTNAME);
					if (StringUtils.isNotBlank(sn)) {
						Matcher m = p.matcher(sn);
						if (m.matches()) {
							// A bare raw name counts as suffix 1; for raw "my-title", "my-title"
							// adds 1 and "my-title7" adds 7.
							this.itrList.add(Integer.valueOf((StringUtils.isNotBlank(m.group(1))) ? m.group(1) : "1"));
						}
					}
				}

				if (0 < this.itrList.size()) {
					Collections.sort(this.itrList);
				}
			}
		}

		@Override
		public boolean hasNext() {
			// Counts calls to next, not distinct names, so iteration stops after 1000 candidates.
			return this.itrCount < MAX_ATTEMPTS_NBR;
		}

		@Override
		public String next() {
			this.itrCount++;

			// Skips every taken suffix; with taken [1, 2, 4] the first call yields 3 and the
			// second yields 5.
			do {
				this.next++;
			} while (this.itrList.contains(this.next));

			// Suffix 1 maps to the bare raw name and larger numbers are appended with no
			// separator, so with nothing taken the candidates are "raw", "raw2", "raw3".
			return (1 < this.next) ? this.rawShortName + String.valueOf(this.next) : this.rawShortName;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		private String generateShortName(DocumentModel document) {
			String s = document.getTitle();
			// A missing title becomes an empty string before it is passed to IdUtils.generateId.
			if (s == null) {
				s = "";
			}
			// Uses "-" as the word separator and caps the length at maxShortNameSize, which is 50
			// unless acrennes.shortname.raw.maxsize is set.
			return IdUtils.generateId(s, "-", true, maxShortNameSize);
		}

		private List<DocumentModel> getSimilarShortNamesList(CoreSession session, String shortName) throws CyberoException {
			Map<String, Serializable> props = new HashMap<String, Serializable>();
			// Asks for an unrestricted session and detached documents for the similar-name query.
			props.put("coreSession", session);
			props.put("useUnrestrictedSession", Boolean.TRUE);
			props.put("detachDocuments", Boolean.TRUE);

			@SuppressWarnings("unchecked")
			PageProvider<DocumentModel> pp = (PageProvider<DocumentModel>) this.getPageProviderService().getPageProvider(PAGE_PROVIDER_NAME, null, null, null, props, shortName);

			// A missing provider definition raises CyberoException, which createUID catches and
			// turns into null.
			if (pp == null) {
				throw new CyberoException("Page provider not found: " + PAGE_PROVIDER_NAME);
			}

			return pp.getCurrentPage();
		}

		private PageProviderService getPageProviderService() throws CyberoException {

			// Cached per iterator; createUID builds a new iterator on each call, so the lookup
			// runs again each time.
			if (null == this.ppService) {
				this.ppService = Framework.getLocalService(PageProviderService.class);
				if (null == this.ppService) {
					throw new CyberoException("Failed to obtain the page provider service");
				}
			}

			return this.ppService;
		}

	}

}
