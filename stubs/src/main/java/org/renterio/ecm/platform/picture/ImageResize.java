// Stands in for the host's own ImageResize.Operation: scales a picture field into a box and sets it on another field.
package org.renterio.ecm.platform.picture;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.renterio.ecm.automation.OperationException;
import org.renterio.ecm.automation.core.annotations.Operation;
import org.renterio.ecm.automation.core.annotations.OperationMethod;
import org.renterio.ecm.automation.core.annotations.Param;
import org.renterio.ecm.core.api.Blob;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.impl.blob.ByteArrayBlob;

@Operation(id = ImageResize.ID, category = "Picture", label = "Resize a picture")
public class ImageResize {

	public static final String ID = "ImageResize.Operation";

	@Param(name = "img_width")
	protected int width;

	@Param(name = "img_heidth")
	protected int height;

	@Param(name = "xpath_img_in")
	protected String xpathIn;

	@Param(name = "xpath_img_out")
	protected String xpathOut;

	/** When false, a picture smaller than the box keeps its size. */
	@Param(name = "enlarge", required = false)
	protected boolean enlarge = false;

	/**
	 * Scales the picture into width x height, keeping its ratio, and sets it as a PNG on the
	 * document, which is not saved. A document without a picture is returned as is.
	 */
	@OperationMethod
	public DocumentModel run(DocumentModel doc) throws OperationException {
		Blob picture = (Blob) doc.getPropertyValue(this.xpathIn);
		if (picture == null) {
			return doc;
		}
		try {
			BufferedImage image = ImageIO.read(picture.getStream());
			if (image == null) {
				throw new OperationException("The field '" + this.xpathIn + "' holds no readable picture");
			}
			double scale = Math.min((double) this.width / image.getWidth(), (double) this.height / image.getHeight());
			if (scale > 1 && !this.enlarge) {
				scale = 1;
			}
			int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
			int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
			BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = scaled.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(scaled, "png", bytes);
			doc.setPropertyValue(this.xpathOut, new ByteArrayBlob(bytes.toByteArray(), "image/png"));
		} catch (IOException e) {
			throw new OperationException(e);
		}
		return doc;
	}
}
