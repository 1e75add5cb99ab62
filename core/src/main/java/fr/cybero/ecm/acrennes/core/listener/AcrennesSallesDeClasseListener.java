/*
 * When a Room document raises an event, walks up its ancestors to the nearest Workspace. If that
 * workspace's dc:subjects contains the configured keyword, sets the room's ttc:pageTemplate to the
 * configured template. Both values come from framework properties read when the listener is built,
 * and if either is blank nothing happens. The property is set on the event's document without a
 * save here.
 */
package fr.cybero.ecm.acrennes.core.listener;

import org.apache.commons.lang.StringUtils;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentRef;
import org.renterio.ecm.core.event.Event;
import org.renterio.ecm.core.event.EventListener;
import org.renterio.ecm.core.event.impl.DocumentEventContext;
import org.renterio.runtime.api.Framework;

public class AcrennesSallesDeClasseListener implements EventListener {

    /**
     * Read once per listener instance, so a later change to the property is not seen by this
     * instance.
     */
    private String keyword = Framework.getProperty("acrennes.salledeclasses.keyword");
    private String template = Framework.getProperty("acrennes.salledeclasses.template");



    public void handleEvent(Event event) throws ClientException {

        if(StringUtils.isNotBlank(this.keyword) && StringUtils.isNotBlank(this.template)) {
            if (event.getContext() instanceof DocumentEventContext){
                DocumentEventContext eventContext = (DocumentEventContext) event.getContext();
                CoreSession coreSession = eventContext.getCoreSession();
                DocumentModel doc = eventContext.getSourceDocument();

                if(doc.getType().equals("Room")){
                    // walk up the hierarchy until the enclosing workspace
                    DocumentRef parentRef = doc.getParentRef();
                    DocumentModel parent = coreSession.getDocument(parentRef);
                    // Stops at the first Workspace or when a parent ref is null; with no Workspace
                    // above, parent ends null and the room is left unchanged.
                    while(parent != null && !parent.getType().equals("Workspace")) {
                        parentRef = parent.getParentRef();
                        parent = parentRef != null ? coreSession.getDocument(parentRef) : null;
                    }

                    if(parent != null && parent.getProperty("dc:subjects") != null){
                        String[] subjects = (String[]) parent.getPropertyValue("dc:subjects");
                        for(int i = 0; i < subjects.length; i++){
                            // Each matching subject sets the same template, so repeated keywords
                            // give the same result.
                            if(subjects[i].equals(this.keyword)){
                                doc.setPropertyValue("ttc:pageTemplate", this.template);
                            }
                        }
                    }
                }
            }
        }
    }
}
