/*
 * Regenerates the ttc:vignette thumbnail of PortalSite documents from their ttcn:picture image
 * whenever that picture changes at creation or modification. handleEvent filters on event name,
 * context type, document type and whether the picture is dirty. resizePictureToThumbnail then runs
 * the ImageResize.Operation automation operation with the document as input.
 */
package fr.cybero.ecm.acrennes.core.listener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.renterio.ecm.automation.AutomationService;
import org.renterio.ecm.automation.OperationContext;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.model.Property;
import org.renterio.ecm.core.event.Event;
import org.renterio.ecm.core.event.EventListener;
import org.renterio.ecm.core.event.impl.DocumentEventContext;
import org.renterio.runtime.api.Framework;

/**
 * Java listener on aboutToCreate and beforeDocumentModification events for PortalSite document.
 * <p>
 * Resize picture into thumbnail in order to display them faster into the view
 *
 * @see EventListener
 */
public class AcrennesPictureToThumbnail implements EventListener {

	private static final String[] DOC_TYPES = { "PortalSite" };

	private static final String PICTURE_XPATH_PROP = "ttcn:picture";

	private static final String THUMBNAIL_XPATH_PROP = "ttc:vignette";

	private static final String IMAGE_RESIZE_OPERATION = "ImageResize.Operation";

	/**
	 * Resolved once when the class loads and shared by every instance of the listener.
	 */
	private static final AutomationService service = Framework.getService(AutomationService.class);

	/**
	 * Constructor.
	 */
	public AcrennesPictureToThumbnail() {
		// do nothing
	}

	@Override
	public void handleEvent(Event event) throws ClientException {
		if ("aboutToCreate".equals(event.getName()) || "beforeDocumentModification".equals(event.getName())) {
			if (event.getContext() instanceof DocumentEventContext) {
				DocumentEventContext eventContext = (DocumentEventContext) event.getContext();
				DocumentModel srcDoc = eventContext.getSourceDocument();

				if (ArrayUtils.contains(DOC_TYPES, srcDoc.getType())) {
					Property picture = srcDoc.getProperty(PICTURE_XPATH_PROP);
					// The dirty check limits resizing to saves in which the picture was set or
					// changed, so other edits do not redo the thumbnail.
					if (picture != null && picture.isDirty()) {
						CoreSession session = eventContext.getCoreSession();
						this.resizePictureToThumbnail(session, srcDoc);
					}
				}
			}
		}
	}

	/**
	 * Resize picture into thumbnail
	 *
	 * @param session
	 * @param doc
	 */
	protected DocumentModel resizePictureToThumbnail(CoreSession session, DocumentModel doc) {
		DocumentModel res = null;

		OperationContext ctx = new OperationContext(session);
		ctx.setInput(doc);
		Map<String, Object> params = new HashMap<String, Object>();
		// Asks for a 100 by 100 result, read from the picture property and written to the
		// thumbnail property, with enlarge passed as true.
		params.put("img_heidth", 100);
		params.put("img_width", 100);
		params.put("xpath_img_in", PICTURE_XPATH_PROP);
		params.put("xpath_img_out", THUMBNAIL_XPATH_PROP);
		params.put("enlarge", true);

		try {
			// handleEvent ignores this return value. Any failure is wrapped in a ClientException,
			// which propagates out of the listener and interrupts the event.
			res = (DocumentModel) service.run(ctx, IMAGE_RESIZE_OPERATION, params);
		} catch (Exception e) {
			throw new ClientException(e);
		}

		return res;
	}

}
