// Stands in for the host's ByteArrayBlob: content held in memory.
package org.renterio.ecm.core.api.impl.blob;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.renterio.ecm.core.api.Blob;

public class ByteArrayBlob implements Blob {

	private static final long serialVersionUID = 1L;

	private final byte[] content;

	private final String mimeType;

	public ByteArrayBlob(byte[] content, String mimeType) {
		this.content = content;
		this.mimeType = mimeType;
	}

	@Override
	public InputStream getStream() {
		return new ByteArrayInputStream(this.content);
	}

	@Override
	public String getString() {
		return new String(this.content, StandardCharsets.UTF_8);
	}

	@Override
	public String getMimeType() {
		return this.mimeType;
	}
}
