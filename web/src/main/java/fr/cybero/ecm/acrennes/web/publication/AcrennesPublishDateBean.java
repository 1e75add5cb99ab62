/*
 * Lets the user view and edit the dc:issued date of the source document behind the current
 * document's proxy. getDate loads the date lazily in an unrestricted session through
 * GetIssuedDateRunner and keeps it in a field for the conversation. The field holds edits until
 * updateDocumentDate writes them through UpdateIssuedDateRunner, or until cancel drops them. Both
 * updateDocumentDate and cancel clear the field, so the next getDate reads the stored value again.
 */
package fr.cybero.ecm.acrennes.web.publication;

import fr.cybero.ecm.acrennes.core.constants.ExtendedSeamPrecedence;
import fr.cybero.ecm.platform.core.helper.CyberoDocumentHelper;
import fr.cybero.ecm.platform.core.helper.CyberoSilentProcessRunnerHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Install;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.core.Events;
import org.jboss.seam.faces.FacesMessages;
import org.jboss.seam.international.StatusMessage;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.IdRef;
import org.renterio.ecm.core.api.UnrestrictedSessionRunner;
import org.renterio.ecm.platform.ui.web.api.NavigationContext;
import org.renterio.ecm.webapp.helpers.ResourcesAccessor;

/**
 * Acaren: edit publication date
 */
@Name("acarenPublishDate")
@Scope(ScopeType.CONVERSATION)
@Install(precedence = ExtendedSeamPrecedence.ACRENNES)
public class AcrennesPublishDateBean implements AcrennesPublishDate, Serializable {

    private static final long serialVersionUID = 4754534201109265382L;

    private static final Log log = LogFactory.getLog(AcrennesPublishDateBean.class);

    /**
     * Null means "not loaded". getDate reloads whenever this is null.
     */
    private Date date = null;

    @In(create = true)
    protected transient NavigationContext navigationContext;

    @In(create = true)
    protected transient CoreSession documentManager;

    @In(create = true, required = false)
    protected FacesMessages facesMessages;

    @In(create = true)
    protected ResourcesAccessor resourcesAccessor;

    @Override
    public Date getDate() {
        // If no proxy is found, the source has no issued date, or a ClientException is logged, the
        // field stays null. Each later call then retries the lookup.
        if (null == this.date) {
            try {
                DocumentModel currentDoc = this.navigationContext.getCurrentDocument();
                // On recherche la date de l'original
                GetIssuedDateRunner runner = new GetIssuedDateRunner(this.documentManager, currentDoc);
                // runUnrestricted runs the runner's run() with an unrestricted session; the result
                // is read back from the runner afterwards.
                runner.runUnrestricted();
                this.date = runner.getDate();
            } catch (ClientException e) {
                log.error("Failed to get the publication date of the document, error: " + e.getMessage());
            }
        }
        return this.date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String updateDocumentDate() {
        try {
            // A null date writes nothing. The message and event below are still added then; a
            // failure keeps the user on the current page.
            if (this.date != null) {
                // On met à jour la date de l'original
                DocumentModel currentDoc = this.navigationContext.getCurrentDocument();
                UpdateIssuedDateRunner runner = new UpdateIssuedDateRunner(this.documentManager, currentDoc, this.date);
                // The write happens only when a date has been set or loaded. The cache is cleared
                // after a successful write.
                runner.silentRun(true);
                // Reset the value
                this.date = null;
            }
        } catch (ClientException e) {
            log.error("Failed to update the publication date of the document, error: " + e.getMessage());
            return null;
        }

        // This success message and the documentChanged event are sent even when no proxy was found
        // and nothing was written.
        this.facesMessages.add(StatusMessage.Severity.INFO, this.resourcesAccessor.getMessages().get("acaren.action.edit.publication.date.saved"));

        // Instructing system that something has changed
        Events.instance().raiseEvent("documentChanged");
        return "view_documents";
    }

    @Override
    public String cancel() {
        // Dropping the edited value makes the next getDate load the stored date, so an abandoned
        // edit does not show up again.
        this.date = null;
        return "view_documents";
    }

    /**
     * Reads the date from the document the proxy points to, not from the proxy. The inner date
     * stays null when there is no proxy or dc:issued is empty.
     */
    private class GetIssuedDateRunner extends UnrestrictedSessionRunner {

        private DocumentModel doc = null;
        private Date date = null;

        public GetIssuedDateRunner(CoreSession session, DocumentModel doc) {
            super(session);
            this.doc = doc;
            this.date = null;
        }

        public Date getDate() {
            return this.date;
        }

        @Override
        public void run() throws ClientException {
            DocumentModel proxy = CyberoDocumentHelper.getProxy(this.session, this.doc, null);
            if (null != proxy) {
                String srcDocId = proxy.getSourceId();
                DocumentModel srcDoc = this.session.getDocument(new IdRef(srcDocId));
                // dc:issued comes back as a calendar. The cast expects a GregorianCalendar, and
                // getTime turns it into the Date that the page binds to.
                GregorianCalendar gDate = (GregorianCalendar) srcDoc.getPropertyValue("dc:issued");
                if (null != gDate) {
                    this.date = gDate.getTime();
                }
            }
        }
    }

    /**
     * The write counterpart of GetIssuedDateRunner. It sets dc:issued on the proxy's source
     * document and saves it. With no proxy it changes nothing and raises no error.
     */
    private class UpdateIssuedDateRunner extends CyberoSilentProcessRunnerHelper {

        private DocumentModel doc = null;
        private Date date = null;

        public UpdateIssuedDateRunner(CoreSession session, DocumentModel doc, Date date) {
            super(session);
            this.doc = doc;
            this.date = date;
        }

        @Override
        public void run() throws ClientException {
            DocumentModel proxy = CyberoDocumentHelper.getProxy(this.session, this.doc, null);
            if (null != proxy) {
                String srcDocId = proxy.getSourceId();
                DocumentModel srcDoc = this.session.getDocument(new IdRef(srcDocId));
                srcDoc.setPropertyValue("dc:issued", this.date);
                this.session.saveDocument(srcDoc);
            }
        }
    }
}
