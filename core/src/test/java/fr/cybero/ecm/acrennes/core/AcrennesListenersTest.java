/*
 * Exercises the core listeners through the base class's session, as a user's actions reach them:
 * building models, creating, saving and moving documents, and firing the propagation event, then
 * rereading stored values with value(). The tests cover several behaviours. New models are
 * prefilled from the session user and from the enclosing workspace or contact folder, and author
 * and creator are kept aligned. The organisation source is taken from ancestors or pushed down a
 * space with an audit trail, a room gets a template by keyword, and a site picture is scaled into
 * a thumbnail. Each test starts from a domain whose name is fresh.
 */
package fr.cybero.ecm.acrennes.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.renterio.ecm.core.api.Blob;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.impl.blob.ByteArrayBlob;
import org.renterio.ecm.core.event.EventService;
import org.renterio.ecm.core.event.impl.DocumentEventContext;
import org.renterio.ecm.directory.api.DirectoryService;
import org.renterio.ecm.platform.audit.api.AuditReader;
import org.renterio.runtime.api.Framework;

/**
 * The listeners of the core module, reached through the session as a user's actions reach them.
 */
public class AcrennesListenersTest extends AcrennesTestCase {

	@Test
	public void newModelsArePrefilledForTheUser() {
		String ws = create(domain(false).getPathAsString(), "ws", "Workspace", "dc:subjects", new String[] { "k1", "k2" }).getPathAsString();
		// createDocumentModel returns an unsaved model, so these checks show the values are set
		// before creation: the author is the session user's username, and the requester is the
		// first and last name of the user entry made in the base class.
		assertEquals("jdoe", this.session.createDocumentModel(ws, "doc", "File").getPropertyValue("acr:auteur"));
		assertEquals("Jean Dupont", this.session.createDocumentModel(ws, "demande", "demande-salle").getPropertyValue("dde:demandeur"));
		// The Annonce model copies dc:subjects from the workspace built just above.
		assertArrayEquals(new String[] { "k1", "k2" }, (String[]) this.session.createDocumentModel(ws, "annonce", "Annonce").getPropertyValue("dc:subjects"));

		String contact = create(ws, "contact", "ContactMessageFolder", "cmf:recipients", new String[] { "a@ac-rennes.fr", "b@ac-rennes.fr" }).getPathAsString();
		// The message model takes its recipients from the enclosing ContactMessageFolder and its
		// sender address from the session user's email entry.
		DocumentModel message = this.session.createDocumentModel(contact, "message", "ContactMessage");
		assertArrayEquals(new String[] { "a@ac-rennes.fr", "b@ac-rennes.fr" }, (String[]) message.getPropertyValue("mail:recipients"));
		assertEquals("jean.dupont@ac-rennes.fr", message.getPropertyValue("webc:email"));
	}

	@Test
	public void authorAndCreatorAreKeptInStep() {
		String ws = create(domain(false).getPathAsString(), "ws", "Workspace").getPathAsString();
		// An author given at creation wins over the session user: dc:creator is set to it, while
		// the session user is still recorded among the contributors.
		DocumentModel byOther = create(ws, "other", "File", "acr:auteur", "mdurand");
		assertEquals("mdurand", byOther.getPropertyValue("dc:creator"));
		assertTrue(Arrays.asList((String[]) byOther.getPropertyValue("dc:contributors")).contains("jdoe"));

		// An empty author counts as unset and is replaced by the session user.
		DocumentModel blank = create(ws, "blank", "File", "acr:auteur", "");
		assertEquals("jdoe", blank.getPropertyValue("acr:auteur"));

		blank.setPropertyValue("acr:auteur", "pmartin");
		// Changing the author of an existing document and saving also updates dc:creator; value()
		// rereads from the repository, so the stored value is checked, not the model in memory.
		this.session.saveDocument(blank);
		assertEquals("pmartin", value(blank, "dc:creator"));
	}

	@Test
	public void createdDocumentTakesItsOrganisationSource() {
		// nanoTime keeps the domain name unique, since every test shares the runtime started once
		// in the base class's static block.
		String domain = create("/", "org" + System.nanoTime(), "Domain", "dc:publisher", "0350000A").getPathAsString();
		DocumentModel ws = create(domain, "ws", "Workspace", "acr:publisher", "rectorat");
		DocumentModel folder = create(ws.getPathAsString(), "folder", "Folder");
		DocumentModel sub = create(ws.getPathAsString(), "sub", "Workspace");
		// The workspace was given only acr:publisher, yet it holds the domain's dc:publisher: a
		// space takes the organisation from above, a plain folder takes only the source, and a
		// sub-workspace takes only the organisation.
		assertEquals("0350000A", value(ws, "dc:publisher"));
		assertEquals("rectorat", value(folder, "acr:publisher"));
		assertNull(value(folder, "dc:publisher"));
		assertNull(value(sub, "acr:publisher"));
		assertEquals("0350000A", value(sub, "dc:publisher"));

		// a proxy moved into the workspace leaves its document alone
		DocumentModel elsewhere = create(domain, "elsewhere", "Folder");
		DocumentModel file = create(elsewhere.getPathAsString(), "file", "File");
		DocumentModel proxy = this.session.createProxy(file.getRef(), elsewhere.getRef());
		// Moving the proxy must not touch the document it points to, which stays outside the
		// folder; only moving the document itself gives it the folder's source.
		this.session.move(proxy.getRef(), folder.getRef(), null);
		assertNull(value(file, "acr:publisher"));
		this.session.move(file.getRef(), folder.getRef(), null);
		assertEquals("rectorat", value(file, "acr:publisher"));

		// before a modification, the parent's current source is taken in memory and saved with it
		ws.setPropertyValue("acr:publisher", "dsden");
		this.session.saveDocument(ws);
		// The folder's source is not edited here; any save of it picks up the workspace's new
		// value.
		folder.setPropertyValue("dc:description", "edited");
		this.session.saveDocument(folder);
		assertEquals("dsden", value(folder, "acr:publisher"));

		// a space with no space above it that has a publisher still saves the source it took
		String top = create("/", "top" + System.nanoTime(), "Domain").getPathAsString();
		DocumentModel parent = create(top, "folder", "Folder", "acr:publisher", "rectorat");
		// No Workspace above carries a source, so the value comes from the plain Folder parent.
		assertEquals("rectorat", value(create(parent.getPathAsString(), "space", "SpaceFolder"), "acr:publisher"));
	}

	@Test
	public void organisationSourceIsPropagatedDownTheSpace() {
		Map<String, Serializable> entry = new HashMap<String, Serializable>();
		entry.put("id", "dsden35");
		entry.put("label", "DSDEN");
		entry.put("label_fr", "DSDEN d'Ille-et-Vilaine");
		// Registers a label for the source id so the audit comment can show the label_fr text
		// instead of "dsden35".
		Framework.getService(DirectoryService.class).open("sourcesOrganisationnelles_L2").createEntry(entry);

		String domain = domain(false).getPathAsString();
		DocumentModel ws = create(domain, "ws", "Workspace", "dc:title", "Espace 35");
		DocumentModel folder = create(ws.getPathAsString(), "folder", "Folder");
		DocumentModel file = create(folder.getPathAsString(), "file", "File");
		DocumentModel sub = create(ws.getPathAsString(), "sub", "Workspace", "acr:publisher", "own", "dc:publisher", "own-org");
		DocumentModel underSub = create(sub.getPathAsString(), "folder", "Folder");
		// The deleted folder and the HiddenFolder are children the propagation must skip.
		DocumentModel deleted = create(ws.getPathAsString(), "deleted", "Folder");
		this.session.followTransition(deleted.getRef(), "delete");
		DocumentModel hidden = create(ws.getPathAsString(), "hidden", "HiddenFolder");
		// Persists the tree and the delete transition before the event fires.
		this.session.save();

		// Plain descendants receive both values; the sub-workspace keeps its own values and stops
		// the walk, so its folder keeps the source it took at creation and still has no
		// organisation.
		propagate(ws, "dsden35", "0350000A");

		for (DocumentModel doc : new DocumentModel[] { folder, file }) {
			assertEquals("dsden35", value(doc, "acr:publisher"));
			assertEquals("0350000A", value(doc, "dc:publisher"));
		}
		assertEquals("own", value(sub, "acr:publisher"));
		assertEquals("own-org", value(sub, "dc:publisher"));
		assertEquals("own", value(underSub, "acr:publisher"));
		assertNull(value(underSub, "dc:publisher"));
		for (DocumentModel doc : new DocumentModel[] { deleted, hidden }) {
			assertNull(value(doc, "acr:publisher"));
			assertNull(value(doc, "dc:publisher"));
		}

		// Firing with neither source nor organisation still writes an audit entry.
		propagate(ws, null, null);
		List<AuditReader.LogEntry> entries = Framework.getService(AuditReader.class).getLogEntriesFor(ws.getId());
		// Three entries on the workspace, in the order asserted: the first propagation writes one
		// for the source and one for the organisation, and the empty one writes a single entry
		// with the event id propagateProcessCompleted.
		assertEquals(3, entries.size());
		assertEquals("Propagation de la source 'DSDEN d'Ille-et-Vilaine' de l'espace 'Espace 35'", entries.get(0).getComment());
		assertEquals("Propagation de l'organisation '0350000A' de l'espace 'Espace 35'", entries.get(1).getComment());
		assertEquals("Propagation de la source (pas de source/organisation) de l'espace 'Espace 35'", entries.get(2).getComment());
		assertEquals("propagateProcessCompleted", entries.get(2).getEventId());
	}

	/**
	 * Fires propagateOrganisationSource straight on the event service, with the space as the event
	 * document and the values as context properties, then saves so value() sees what the listener
	 * wrote.
	 */
	private void propagate(DocumentModel space, String source, String organization) {
		DocumentEventContext context = new DocumentEventContext(this.session, this.session.getPrincipal(), space);
		context.setProperty("source", source);
		context.setProperty("organization", organization);
		Framework.getService(EventService.class).fireEvent(context.newEvent("propagateOrganisationSource"));
		this.session.save();
	}

	@Test
	public void roomTakesTheTemplateOfItsNearestClassroomWorkspace() {
		// The keyword and the expected template are the system properties set in the base class.
		DocumentModel ws = create(domain(false).getPathAsString(), "ws", "Workspace", "dc:subjects", new String[] { "maths", "salle-de-classe" });
		DocumentModel folder = create(ws.getPathAsString(), "folder", "Folder");
		DocumentModel sub = create(ws.getPathAsString(), "sub", "Workspace", "dc:subjects", new String[] { "maths" });
		assertEquals("salle-de-classe-template", create(ws.getPathAsString(), "room", "Room").getPropertyValue("ttc:pageTemplate"));
		assertEquals("salle-de-classe-template", create(folder.getPathAsString(), "room", "Room").getPropertyValue("ttc:pageTemplate"));
		// The nearest Workspace above this room lacks the keyword, so no template is set even
		// though the outer workspace has the keyword: only the nearest workspace counts.
		assertNull(create(sub.getPathAsString(), "room", "Room").getPropertyValue("ttc:pageTemplate"));
	}

	@Test
	public void portalSitePictureIsScaledIntoItsThumbnail() throws IOException {
		String ws = create(domain(false).getPathAsString(), "ws", "Workspace").getPathAsString();
		DocumentModel site = create(ws, "site", "PortalSite", "ttcn:picture", picture(300, 150));
		// 300x150 gives 100x50: the longer side becomes 100 and the aspect ratio is kept.
		assertSize(100, 50, site);

		site.setPropertyValue("dc:title", "Site");
		// A save that leaves the picture unchanged keeps the thumbnail as it was.
		this.session.saveDocument(site);
		assertSize(100, 50, this.session.getDocument(site.getRef()));

		site.setPropertyValue("ttcn:picture", picture(40, 80));
		this.session.saveDocument(site);
		// 40x80 gives 50x100: the longer side is raised to 100, so a small picture is enlarged.
		assertSize(50, 100, this.session.getDocument(site.getRef()));
	}

	/**
	 * Builds a blank PNG of the given size in memory; only its dimensions matter to the thumbnail.
	 */
	private static Blob picture(int width, int height) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
		return new ByteArrayBlob(bytes.toByteArray(), "image/png");
	}

	private static void assertSize(int width, int height, DocumentModel site) throws IOException {
		// Decodes ttc:vignette back into an image to compare its pixel size.
		BufferedImage thumbnail = ImageIO.read(((Blob) site.getPropertyValue("ttc:vignette")).getStream());
		assertEquals(width, thumbnail.getWidth());
		assertEquals(height, thumbnail.getHeight());
	}
}
