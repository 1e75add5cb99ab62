// Stands in for the host's IdUtils: makes ids from free text.
package org.renterio.common.utils;

import java.text.Normalizer;
import java.util.Locale;

public class IdUtils {

	/**
	 * The text as an id: accents dropped, lower case when asked, every run of other characters
	 * than letters and digits made one separator (none at either end), cut to maxChars.
	 */
	public static String generateId(String s, String separator, boolean lowerCase, int maxChars) {
		String plain = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		StringBuilder id = new StringBuilder();
		for (String word : plain.split("[^A-Za-z0-9]+")) {
			if (!word.isEmpty()) {
				id.append((id.length() > 0) ? separator : "").append(word);
			}
		}
		String result = (id.length() > maxChars) ? id.substring(0, maxChars) : id.toString();
		if (result.endsWith(separator)) {
			result = result.substring(0, result.length() - separator.length());
		}
		return lowerCase ? result.toLowerCase(Locale.ROOT) : result;
	}
}
