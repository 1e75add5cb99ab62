/*
 * Tests the Acrennes web beans against the stub host. The framework is started once, a user and a
 * group are seeded in the directories, and one workspace is created for all tests. Each test
 * creates its own documents under that workspace with the system session and grants the rights it
 * needs. It then builds a bean for one user on one document through Seam's component lookup and
 * checks the bean's outcomes, the stored documents and the last message shown, translated through
 * the message bundle. The static session, workspace and message list are shared by all tests, so
 * each test uses document names no other test uses.
 */
package fr.cybero.ecm.acrennes.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jboss.seam.Component;
import org.jboss.seam.core.Events;
import org.jboss.seam.faces.FacesMessages;
import org.jboss.seam.international.StatusMessage;
import org.jboss.seam.international.StatusMessage.Severity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renterio.ecm.core.api.CoreInstance;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.PathRef;
import org.renterio.ecm.core.api.security.ACE;
import org.renterio.ecm.core.api.security.ACP;
import org.renterio.ecm.directory.api.DirectoryService;
import org.renterio.ecm.platform.types.TypeManager;
import org.renterio.ecm.platform.ui.web.api.NavigationContext;
import org.renterio.ecm.platform.usermanager.UserManager;
import org.renterio.ecm.webapp.helpers.ResourcesAccessor;
import org.renterio.runtime.api.Framework;

import fr.cybero.ecm.acrennes.web.filemanager.AcrennesFileManageActionsBean;
import fr.cybero.ecm.acrennes.web.publication.AcrennesPublishDateBean;
import fr.cybero.ecm.acrennes.web.security.AcrennesPrincipalListManager;
import fr.cybero.ecm.acrennes.web.userservices.AcrennesCurrentUserBean;
import fr.cybero.ecm.acrennes.web.util.ListConverter;

/**
 * The web beans, each made through the Seam lookup as the host makes it for a user on a document.
 */
public class WebBeansTest {

	private static CoreSession system;

	/** A workspace without ACEs; each test grants on what it creates. */
	private static DocumentModel space;

	/**
	 * Replaced by every bean() call, so assertLastMessage reads only the messages of the bean made
	 * last.
	 */
	private static FacesMessages faces;

	@BeforeClass
	public static void start() {
		// Framework.start returns at once after its first call, so a second test class in the same
		// JVM reuses the same services and directories.
		Framework.start();
		DirectoryService directories = Framework.getService(DirectoryService.class);
		Map<String, Serializable> admin = new HashMap<String, Serializable>();
		admin.put("username", "webadmin");
		// Because this entry lists the administrators group, UserManager.getPrincipal marks
		// webadmin as an administrator.
		admin.put("groups", new String[] { "administrators" });
		directories.open("userDirectory").createEntry(admin);
		// A group with no members, granted by name in the listing test, where it is expected to be
		// kept.
		directories.open("groupDirectory").createEntry(new HashMap<String, Serializable>(Collections.singletonMap("groupname", "readers")));
		system = CoreInstance.openCoreSession("system");
		// Every test creates its documents under this workspace, so the test users' rights come
		// only from grant.
		space = create(system.getDocument(new PathRef("/")), "web", "Workspace");
	}

	private static DocumentModel create(DocumentModel parent, String name, String type) {
		return system.createDocument(system.createDocumentModel(parent.getPathAsString(), name, type));
	}

	private static void grant(DocumentModel doc, String user, String permission, boolean granted) {
		// Reads the ACP, appends one ACE to the ACL and writes it back with overwrite true. The
		// ACEs therefore follow the order of the grant calls, for example the denial on closed
		// before its grant.
		ACP acp = system.getACP(doc.getRef());
		acp.getOrCreateACL().add(new ACE(user, permission, granted));
		system.setACP(doc.getRef(), acp, true);
	}

	/** The bean made for the user on the document, with the context variables the host sets. */
	private static <T> T bean(Class<T> type, String user, DocumentModel current) {
		// The current document is read again through the user's own session, so the bean sees it
		// as that user does.
		CoreSession session = CoreInstance.openCoreSession(user);
		NavigationContext navigationContext = new NavigationContext();
		navigationContext.setCurrentDocument(session.getDocument(current.getRef()));
		ResourcesAccessor resourcesAccessor = new ResourcesAccessor();
		// A new message list for each bean, so messages left by an earlier bean don't count.
		faces = new FacesMessages();
		Component.setVariable("documentManager", session);
		Component.setVariable("navigationContext", navigationContext);
		Component.setVariable("facesMessages", faces);
		Component.setVariable("resourcesAccessor", resourcesAccessor);
		// A map of the bundle's entries taken now, injected as messages.
		Component.setVariable("messages", resourcesAccessor.getMessages());
		Component.setVariable("typeManager", new TypeManager());
		Component.setVariable("userManager", Framework.getService(UserManager.class));
		// The lookup fills the bean's @In fields, such as documentManager, facesMessages and
		// typeManager, from the variables set above.
		return Component.getInstance(type);
	}

	private static void assertLastMessage(Severity severity, String key) {
		// Reads the newest message. If no message was added, the index is -1 and the test fails
		// with an exception.
		StatusMessage last = faces.getCurrentMessages().get(faces.getCurrentMessages().size() - 1);
		assertEquals(severity, last.severity);
		assertNotNull(key, last.summary);
		// The summary must be the bundle's text for the key, so a key missing from the bundle
		// fails at assertNotNull first.
		assertEquals(new ResourcesAccessor().getMessages().get(key), last.summary);
	}

	@Test
	public void movesADocumentIntoAnAllowedFolder() {
		DocumentModel from = create(space, "moveFrom", "Folder");
		DocumentModel to = create(space, "moveTo", "Folder");
		DocumentModel doc = create(from, "doc", "File");
		grant(from, "mover", "Everything", true);
		grant(to, "mover", "Everything", true);
		// The mover has Everything on both folders, so the check answers MOVE_OK and the move is
		// saved. Because moveWithId passes a null name, the test expects the document to keep its
		// name doc.
		assertEquals("MOVE_OK", bean(AcrennesFileManageActionsBean.class, "mover", from).moveWithId(doc.getId(), to.getId()));
		assertEquals(to.getPathAsString() + "/doc", system.getDocument(doc.getRef()).getPathAsString());
	}

	@Test
	public void refusesEachForbiddenMoveWithItsMessage() {
		DocumentModel folder = create(space, "refused", "Folder");
		DocumentModel child = create(folder, "child", "Folder");
		DocumentModel below = create(child, "below", "Folder");
		DocumentModel closed = create(space, "closed", "Folder");
		DocumentModel file = create(folder, "file", "File");
		// A proxy of file is placed in the same folder; later it is moved as the fourth refused
		// case.
		DocumentModel proxy = system.createProxy(file.getRef(), folder.getRef());
		DocumentModel workspace = create(folder, "workspace", "Workspace");
		grant(folder, "refuser", "Everything", true);
		// On closed, a denial of AddChildren comes first, then a grant of Everything; the move
		// into closed expects the rights message.
		grant(closed, "refuser", "AddChildren", false);
		grant(closed, "refuser", "Everything", true);
		grant(folder, "adminespaceecole", "Everything", true);
		CoreSession defaultContentCreator = CoreInstance.openCoreSession("adminespaceecole");
		// This document is created through that user's own session instead of the system session,
		// and moving it is expected to be refused.
		DocumentModel defaultContent = defaultContentCreator.createDocument(defaultContentCreator.createDocumentModel(folder.getPathAsString(), "default", "File"));
		AcrennesFileManageActionsBean bean = bean(AcrennesFileManageActionsBean.class, "refuser", folder);

		// Moving child into its own descendant below.
		assertEquals("MOVE_IMPOSSIBLE", bean.moveWithId(child.getId(), below.getId()));
		assertLastMessage(Severity.WARN, "move_impossible");
		assertEquals("MOVE_IMPOSSIBLE", bean.moveWithId(defaultContent.getId(), child.getId()));
		assertLastMessage(Severity.WARN, "move_impossible");
		// The only refusal expected to give move_insuffisant_rights; every other case gives
		// move_impossible.
		assertEquals("MOVE_IMPOSSIBLE", bean.moveWithId(file.getId(), closed.getId()));
		assertLastMessage(Severity.WARN, "move_insuffisant_rights");
		assertEquals("MOVE_IMPOSSIBLE", bean.moveWithId(proxy.getId(), child.getId()));
		assertLastMessage(Severity.WARN, "move_impossible");
		// A workspace may not be moved into a folder here.
		assertEquals("MOVE_IMPOSSIBLE", bean.moveWithId(workspace.getId(), child.getId()));
		assertLastMessage(Severity.WARN, "move_impossible");
	}

	@Test
	public void writesThePublicationDateOnTheProxiedDocument() {
		DocumentModel folder = create(space, "published", "Folder");
		DocumentModel doc = create(folder, "page", "File");
		system.createProxy(doc.getRef(), folder.getRef());
		grant(folder, "publisher", "Read", true);
		AcrennesPublishDateBean bean = bean(AcrennesPublishDateBean.class, "publisher", doc);
		// GregorianCalendar counts months from zero, so 8 is the ninth month.
		Date date = new GregorianCalendar(2020, 8, 1).getTime();

		bean.setDate(date);
		assertEquals("view_documents", bean.updateDocumentDate());
		assertLastMessage(Severity.INFO, "acaren.action.edit.publication.date.saved");
		// The date is read back by the system session from doc itself, not from the proxy created
		// above, as dc:issued.
		assertEquals(date, ((GregorianCalendar) system.getDocument(doc.getRef()).getPropertyValue("dc:issued")).getTime());
		bean.setDate(new Date());
		// cancel is expected to drop the unsaved date and go back to the saved one.
		assertEquals("view_documents", bean.cancel());
		assertEquals(date, bean.getDate());
	}

	@Test
	public void listsTheReadersLessAdministratorsAnonymousAndDefaultGroup() {
		DocumentModel doc = create(space, "shared", "File");
		// A user, a group with no members, the administrators group, a user who is an
		// administrator through its group, the anonymous id and the default group; only the first
		// two are expected in the list.
		for (String reader : new String[] { "reader", "readers", "administrators", "webadmin", "Guest", "members" }) {
			grant(doc, reader, "Read", true);
		}
		// No method is called before the check, so the bean is expected to fill the list when the
		// lookup creates it, in grant order.
		assertEquals(Arrays.asList("reader", "readers"), bean(AcrennesPrincipalListManager.class, "reader", doc).getSelectedUsers());
	}

	@Test
	public void resetTakesOutTheReadersAndKeepsUsersAddedByHand() {
		DocumentModel doc = create(space, "reset", "File");
		grant(doc, "reader", "Read", true);
		AcrennesPrincipalListManager bean = bean(AcrennesPrincipalListManager.class, "reader", doc);
		bean.addToSelectedUsers("chosen");
		List<String> selected = bean.getSelectedUsers();
		// The hand-added name comes first; the reader found on the document follows it.
		assertEquals(Arrays.asList("chosen", "reader"), selected);

		// After the event, the list taken earlier keeps only the name added by hand. The getter is
		// then expected to give a list holding the reader again.
		Events.instance().raiseEvent("userAllDocumentTypesSelectionChanged");
		assertEquals(Arrays.asList("chosen"), selected);
		assertEquals(Arrays.asList("chosen", "reader"), bean.getSelectedUsers());
	}

	@Test
	public void checksThePermissionsOnTheCurrentDocument() {
		DocumentModel doc = create(space, "checked", "File");
		grant(doc, "reader", "Read", true);
		grant(doc, "writer", "ReadWrite", true);
		AcrennesCurrentUserBean reader = bean(AcrennesCurrentUserBean.class, "reader", doc);
		// With Read only, the user counts as read-only and lacks Write.
		assertTrue(reader.checkHasReadOnlyPermission());
		assertFalse(reader.checkHasPermission("Write"));
		assertFalse(reader.checkExclusivePermission("ReadWrite"));
		AcrennesCurrentUserBean writer = bean(AcrennesCurrentUserBean.class, "writer", doc);
		// ReadWrite gives Write, so the user is no longer read-only and holds ReadWrite exactly.
		assertFalse(writer.checkHasReadOnlyPermission());
		assertTrue(writer.checkHasPermission("Write"));
		assertTrue(writer.checkExclusivePermission("ReadWrite"));
	}

	@Test
	public void exclusivePermissionIsFalseWithAHigherOne() {
		DocumentModel doc = create(space, "exclusive", "File");
		grant(doc, "owner", "Everything", true);
		// Everything is more than ReadWrite, so the exclusive check answers false.
		assertFalse(bean(AcrennesCurrentUserBean.class, "owner", doc).checkExclusivePermission("ReadWrite"));
	}

	@Test
	public void convertsAListToAndFromText() {
		ListConverter converter = new ListConverter();
		// The converter is called with null context and component; the empty item between the two
		// commas is dropped.
		assertEquals(Arrays.asList("a", "b"), converter.getAsObject(null, null, "a,,b"));
		// Items are joined with a bare comma, with no spaces.
		assertEquals("a,b", converter.getAsString(null, null, Arrays.asList("a", "b")));
	}
}
