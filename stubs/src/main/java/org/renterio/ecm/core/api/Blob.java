// Stands in for the host's Blob: binary or text content with a MIME type.
package org.renterio.ecm.core.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public interface Blob extends Serializable {

	InputStream getStream() throws IOException;

	String getString() throws IOException;

	String getMimeType();
}
