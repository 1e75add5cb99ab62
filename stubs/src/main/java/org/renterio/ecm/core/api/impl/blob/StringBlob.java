// Stands in for the host's StringBlob: text content.
package org.renterio.ecm.core.api.impl.blob;

import java.nio.charset.StandardCharsets;

public class StringBlob extends ByteArrayBlob {

	private static final long serialVersionUID = 1L;

	public StringBlob(String content, String mimeType) {
		super(content.getBytes(StandardCharsets.UTF_8), mimeType);
	}
}
