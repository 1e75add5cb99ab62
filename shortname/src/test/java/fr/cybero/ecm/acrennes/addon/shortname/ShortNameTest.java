package fr.cybero.ecm.acrennes.addon.shortname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fr.cybero.ecm.acrennes.addon.shortname.automation.GetLDAPRolePattern;
import fr.cybero.ecm.acrennes.addon.shortname.automation.SetDocumentShortName;
import fr.cybero.ecm.acrennes.addon.shortname.service.ShortNameMgtService;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renterio.ecm.automation.AutomationService;
import org.renterio.ecm.automation.OperationContext;
import org.renterio.ecm.automation.OperationException;
import org.renterio.ecm.core.api.Blob;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreInstance;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.event.Event;
import org.renterio.ecm.core.event.EventListener;
import org.renterio.ecm.core.event.EventService;
import org.renterio.ecm.directory.api.DirectoryService;
import org.renterio.runtime.api.Framework;

/**
 * The short name operations and policies through the deployed runtime: this module, acrennes-core
 * (the acaren schema) and the test bundle (types SnTest and SnFrozen, policies for SnTest). Every
 * test works in its own domain; titles differ between tests, since the numbering looks at the
 * whole repository.
 */
public class ShortNameTest {

	private static CoreSession session;

	/** documentModified events fired so far */
	private static int modified;

	@BeforeClass
	public static void start() {
		Framework.start();
		session = CoreInstance.openCoreSession("jdupont");
		Framework.getService(EventService.class).addListener(new EventListener() {
			@Override
			public void handleEvent(Event event) {
				modified++;
			}
		}, new String[] { "documentModified" }, false);
	}

	/** A new PF domain, at the root. */
	private static String domain(String name) {
		DocumentModel domain = session.createDocumentModel("/", name, "Domain");
		domain.setPropertyValue("acr:commutateur", "pf");
		return session.createDocument(domain).getPathAsString();
	}

	private static DocumentModel create(String parentPath, String name, String type, String title, String shortName) {
		DocumentModel doc = session.createDocumentModel(parentPath, name, type);
		doc.setPropertyValue("dc:title", title);
		if (shortName != null) {
			doc.setPropertyValue("acr:shortName", shortName);
		}
		return session.createDocument(doc);
	}

	/** Runs the operation on the document as a client does. */
	private static Object run(String operationId, DocumentModel input, Map<String, Object> params) throws OperationException {
		OperationContext ctx = new OperationContext(session);
		ctx.setInput(input);
		return Framework.getService(AutomationService.class).run(ctx, operationId, params);
	}

	/** The short name as stored. */
	private static String shortName(DocumentModel doc) {
		return (String) session.getDocument(doc.getRef()).getPropertyValue("acr:shortName");
	}

	@Test
	public void setShortNameNumbersTheTitle() throws Exception {
		String parent = domain("numbering");
		for (String expected : new String[] { "mon-espace-ete", "mon-espace-ete2", "mon-espace-ete3" }) {
			DocumentModel workspace = create(parent, expected, "Workspace", "Mon Espace Été", null);
			int events = modified;
			DocumentModel result = (DocumentModel) run(SetDocumentShortName.ID, workspace, null);
			assertEquals("events of the silent save", events, modified);
			assertEquals(expected, result.getPropertyValue("acr:shortName"));
			assertEquals(expected, shortName(result));
		}
	}

	@Test
	public void setShortNameSkipsUsedNumbersAndTakenGroups() throws Exception {
		String parent = domain("skipping");
		// 1 (the bare name) and 3 are used by documents, 2 by a group of the policy's role prefix
		create(parent, "a", "Folder", "A", "classe-a");
		create(parent, "a3", "Folder", "A3", "classe-a3");
		Framework.getService(DirectoryService.class).open("groupDirectory")
				.createEntry(Collections.<String, Serializable> singletonMap("groupname", "struct_classe-a2_members"));

		DocumentModel workspace = create(parent, "ws", "Workspace", "Classe A", null);
		run(SetDocumentShortName.ID, workspace, null);
		assertEquals("classe-a4", shortName(workspace));
	}

	@Test
	public void setShortNameRefusesImmutableAndSchemaLessDocuments() {
		String parent = domain("refused");
		// SnFrozen has the acaren schema, so only its Immutable facet stops it; Room has no acaren
		for (String type : new String[] { "SnFrozen", "Room" }) {
			try {
				run(SetDocumentShortName.ID, create(parent, type, type, "Refus", null), null);
				fail(type + " was given a short name");
			} catch (OperationException e) {
				// expected
			}
		}
	}

	@Test
	public void setShortNameKeepsAFilledOneUnlessOverride() throws Exception {
		DocumentModel workspace = create(domain("override"), "ws", "Workspace", "Conseil Pédagogique", "cp");
		run(SetDocumentShortName.ID, workspace, null);
		assertEquals("cp", shortName(workspace));
		run(SetDocumentShortName.ID, workspace, Collections.<String, Object> singletonMap("Override", Boolean.TRUE));
		assertEquals("conseil-pedagogique", shortName(workspace));
	}

	@Test
	public void rolePatternComputesTheShortNameFirst() throws Exception {
		DocumentModel workspace = create(domain("pattern"), "ws", "Workspace", "Collège Jules Verne", null);
		Blob pattern = (Blob) run(GetLDAPRolePattern.ID, workspace, null);
		assertEquals("{\"pattern\":\"struct_college-jules-verne_%s\",\"identifier\":\"college-jules-verne\"}", pattern.getString());
		assertEquals("college-jules-verne", shortName(workspace));
	}

	@Test
	public void rolePatternIsEmptyForATypeWithoutPolicy() throws Exception {
		DocumentModel folder = create(domain("nopolicy"), "folder", "Folder", "Dossier", "dossier");
		assertEquals("{}", ((Blob) run(GetLDAPRolePattern.ID, folder, null)).getString());
	}

	@Test
	public void contributedPolicyFillsItsPattern() {
		ShortNameMgtService service = Framework.getService(ShortNameMgtService.class);
		String parent = domain("policies");
		DocumentModel doc = session.createDocumentModel(parent, "doc", "SnTest");
		doc.setPropertyValue("dc:description", "d");
		doc.setPropertyValue("acr:shortName", "s");
		// the later enabled policy, its args in numeric order (1, 2, 10), acr:commutateur from the domain
		assertEquals("d_pf_s_", service.getGroupeNamingRule(session.createDocument(doc), null));

		try {
			// dc:description is blank here and on every ancestor
			service.getGroupeNamingRule(create(parent, "blank", "SnTest", "Vide", "s"), null);
			fail("blank argument accepted");
		} catch (ClientException e) {
			// expected
		}
	}
}
