/*
 * Covers three separate rules. Default content cannot be removed even by an administrator. Two
 * keyword setters are called directly with an EventContext carrying recursionDepthCount and with a
 * source and a destination model, and their boolean result reports whether the destination
 * changed. The resource locator finds files by a relative key.
 */
package fr.cybero.ecm.acrennes.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import fr.cybero.ecm.acrennes.core.helper.AcarenResourceLocatorHelper;
import fr.cybero.ecm.acrennes.core.inheritance.AcrennesInheritanceKeyWordsModifySetter;
import fr.cybero.ecm.acrennes.core.inheritance.AcrennesInheritanceKeyWordsSetter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreInstance;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.event.EventContext;
import org.renterio.ecm.directory.api.DirectoryService;
import org.renterio.runtime.api.Framework;

/**
 * The removal policy, the keyword inheritance setters and the resource lookup.
 */
public class AcrennesRulesTest extends AcrennesTestCase {

	@Test
	public void defaultContentCannotBeRemovedEvenByAnAdministrator() {
		Map<String, Serializable> admin = new HashMap<String, Serializable>();
		admin.put("username", "admin");
		admin.put("groups", new String[] { "administrators" });
		Framework.getService(DirectoryService.class).open("userDirectory").createEntry(admin);
		// Adds an administrators-group user to the directory and opens a second session as that
		// user.
		CoreSession adminSession = CoreInstance.openCoreSession("admin");

		String ws = create(domain(false).getPathAsString(), "ws", "Workspace").getPathAsString();
		// This author value marks the file as default content; the other file, authored by the
		// session user, stays removable.
		DocumentModel defaultContent = create(ws, "default", "File", "acr:auteur", "AdminEspaceEcole");
		DocumentModel other = create(ws, "other", "File");

		// Removal is denied while Write is kept, so default content remains editable.
		assertFalse(adminSession.hasPermission(defaultContent.getRef(), "Remove"));
		assertTrue(adminSession.hasPermission(defaultContent.getRef(), "Write"));
		try {
			adminSession.removeDocument(defaultContent.getRef());
			// Reached only if removal went through; the expected ClientException skips it.
			fail("default content removed");
		} catch (ClientException e) {
			// expected
		}
		adminSession.removeDocument(other.getRef());
		// Only the default file is left under the workspace; value() of the parent ref supplies
		// the id for ecm:parentId.
		assertEquals(1, this.session.query("SELECT * FROM Document WHERE ecm:parentId = ?", other.getParentRef().value()).size());
	}

	/**
	 * Builds the context the setters read their depth from.
	 */
	private EventContext depth(int count) {
		EventContext context = new EventContext(this.session, this.session.getPrincipal());
		context.setProperty("recursionDepthCount", count);
		return context;
	}

	@Test
	public void keywordsAreCopiedOntoDocumentsAndOntoFoldersOfCollaborativeSpaces() {
		// The domain name marks the collaborative spaces the setter checks the source against.
		String collab = create("/", "espaces-collaboratifs", "Domain").getPathAsString();
		DocumentModel source = create(collab, "source", "Folder", "dc:subjects", new String[] { "a", "b" });
		DocumentModel outside = create(domain(false).getPathAsString(), "outside", "Folder", "dc:subjects", new String[] { "x" });
		AcrennesInheritanceKeyWordsSetter setter = new AcrennesInheritanceKeyWordsSetter();

		DocumentModel folder = this.session.createDocumentModel("Folder");
		// A source inside the collaborative domain copies its keywords onto a folder and the
		// setter returns true.
		assertTrue(setter.execute(depth(1), source, folder));
		assertArrayEquals(new String[] { "a", "b" }, (String[]) folder.getPropertyValue("dc:subjects"));

		DocumentModel file = this.session.createDocumentModel("File");
		// A file receives keywords from a source outside the collaborative domain as well.
		assertTrue(setter.execute(depth(1), outside, file));
		assertArrayEquals(new String[] { "x" }, (String[]) file.getPropertyValue("dc:subjects"));

		// A folder does not take keywords from that outside source: false is returned and its
		// keywords are unchanged.
		assertFalse(setter.execute(depth(1), outside, folder));
		assertArrayEquals(new String[] { "a", "b" }, (String[]) folder.getPropertyValue("dc:subjects"));
	}

	@Test
	public void keywordsAreMergedOnlyAtTheFirstRecursionDepth() {
		DocumentModel source = this.session.createDocumentModel("File");
		source.setPropertyValue("dc:subjects", new String[] { "b", "c" });
		DocumentModel destination = this.session.createDocumentModel("File");
		destination.setPropertyValue("dc:subjects", new String[] { "a", "b" });
		AcrennesInheritanceKeyWordsModifySetter setter = new AcrennesInheritanceKeyWordsModifySetter();

		// At depth 2 the merge is skipped and the destination left unchanged.
		assertFalse(setter.execute(depth(2), source, destination));
		assertArrayEquals(new String[] { "a", "b" }, (String[]) destination.getPropertyValue("dc:subjects"));
		// At depth 1 the source keywords are merged after the destination's own, without
		// duplicates: {a, b} with {b, c} gives {a, b, c}.
		assertTrue(setter.execute(depth(1), source, destination));
		assertArrayEquals(new String[] { "a", "b", "c" }, (String[]) destination.getPropertyValue("dc:subjects"));
	}

	@Test
	public void resourceIsFoundByKey() {
		assertTrue(AcarenResourceLocatorHelper.instance().getResourceURL("schemas/acaren.xsd").toString().endsWith("schemas/acaren.xsd"));
		assertTrue(AcarenResourceLocatorHelper.instance().getResourceFile("schemas/acaren.xsd").isFile());
		// An unknown key yields null rather than an exception.
		assertNull(AcarenResourceLocatorHelper.instance().getResourceFile("schemas/unknown.xsd"));
	}
}
