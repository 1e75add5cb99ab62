/*
 * Checks how the PF fields flow. A new model copies them from its nearest ancestor accepted by
 * AcrennesPFParentFilter, but only inside a domain whose acr:commutateur is "pf". Saving such an
 * ancestor pushes them to descendants that are neither deleted nor hidden, and moving or copying a
 * tree resets them from the new PF ancestor or clears them. pfParent derives all three values from
 * one string so that assertPF can check a document against that string alone.
 */
package fr.cybero.ecm.acrennes.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import fr.cybero.ecm.acrennes.core.filter.AcrennesPFParentFilter;

import org.junit.Test;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.PathRef;

/**
 * PF metadata (tic:academie, tic:categoriePf, pilotage:anneeScolaire): prefilled on new models,
 * passed down on modification, move and copy.
 */
public class AcrennesMetaDataTest extends AcrennesTestCase {

	private DocumentModel pfParent(String parentPath, String name, String type, String academie) {
		// For "brest" it sets "brest", "cat-brest" and "year-brest".
		return create(parentPath, name, type, "tic:academie", academie, "tic:categoriePf", "cat-" + academie, "pilotage:anneeScolaire", "year-" + academie);
	}

	private void assertPF(String academie, DocumentModel... docs) {
		for (DocumentModel doc : docs) {
			// The document's path is the failure message, naming the document that failed; a null
			// academie expects all three fields null.
			assertEquals(doc.getPathAsString(), academie, value(doc, "tic:academie"));
			assertEquals(doc.getPathAsString(), (academie == null) ? null : "cat-" + academie, value(doc, "tic:categoriePf"));
			assertEquals(doc.getPathAsString(), (academie == null) ? null : "year-" + academie, value(doc, "pilotage:anneeScolaire"));
		}
	}

	@Test
	public void newModelTakesTheValuesOfTheNearestPFParent() {
		String pf = domain(true).getPathAsString();
		DocumentModel ws = pfParent(pf, "ws", "Workspace", "rennes");
		DocumentModel folder = pfParent(ws.getPathAsString(), "folder", "Folder", "brest");

		DocumentModel model = this.session.createDocumentModel(folder.getPathAsString(), "file", "File");
		assertEquals("brest", model.getPropertyValue("tic:academie"));
		assertEquals("cat-brest", model.getPropertyValue("tic:categoriePf"));
		assertEquals("year-brest", model.getPropertyValue("pilotage:anneeScolaire"));
		// The nearest PF parent wins: a model directly in the workspace takes the workspace's
		// values, not the folder's.
		assertEquals("rennes", this.session.createDocumentModel(ws.getPathAsString(), "file", "File").getPropertyValue("tic:academie"));

		String other = domain(false).getPathAsString();
		DocumentModel otherWs = pfParent(other, "ws", "Workspace", "vannes");
		// domain(false) sets acr:commutateur to "other", so nothing is prefilled even under a
		// workspace that carries PF values.
		assertNull(this.session.createDocumentModel(otherWs.getPathAsString(), "file", "File").getPropertyValue("tic:academie"));
	}

	@Test
	public void pfParentCarriesBothSchemas() {
		AcrennesPFParentFilter filter = new AcrennesPFParentFilter();
		// The filter is tried on unsaved models, so it decides by type alone: Folder passes,
		// TicOnly and Domain do not.
		assertTrue(filter.accept(this.session.createDocumentModel("Folder")));
		assertFalse(filter.accept(this.session.createDocumentModel("TicOnly")));
		assertFalse(filter.accept(this.session.createDocumentModel("Domain")));

		// a TicOnly parent is passed over for the PF parent above it
		String pf = domain(true).getPathAsString();
		DocumentModel ws = pfParent(pf, "ws", "Workspace", "rennes");
		DocumentModel ticOnly = create(ws.getPathAsString(), "tic", "TicOnly", "tic:academie", "brest");
		// The TicOnly parent's "brest" is skipped and the workspace's "rennes" is used.
		assertEquals("rennes", this.session.createDocumentModel(ticOnly.getPathAsString(), "file", "File").getPropertyValue("tic:academie"));
	}

	@Test
	public void modifiedPFFolderPassesItsValuesToItsDescendants() {
		String pf = domain(true).getPathAsString();
		DocumentModel ws = pfParent(pf, "ws", "Workspace", "rennes");
		DocumentModel sub = create(ws.getPathAsString(), "sub", "Folder");
		DocumentModel subsub = create(sub.getPathAsString(), "subsub", "Folder");
		DocumentModel file1 = create(subsub.getPathAsString(), "file1", "File");
		DocumentModel file2 = create(subsub.getPathAsString(), "file2", "File");
		DocumentModel deleted = create(sub.getPathAsString(), "deleted", "File");
		// The deleted file and the hidden folder and its child are the descendants the propagation
		// must leave alone.
		this.session.followTransition(deleted.getRef(), "delete");
		DocumentModel hidden = pfParent(ws.getPathAsString(), "hidden", "HiddenFolder", "rennes");
		DocumentModel underHidden = create(hidden.getPathAsString(), "under", "File");
		this.session.save();

		hidden.setPropertyValue("dc:description", "edited");
		// The hidden folder is saved first; the assertions below show the workspace's later change
		// stops at it, leaving it and its child at "rennes".
		this.session.saveDocument(hidden);
		ws.setPropertyValue("tic:academie", "quimper");
		ws.setPropertyValue("tic:categoriePf", "cat-quimper");
		ws.setPropertyValue("pilotage:anneeScolaire", "year-quimper");
		this.session.saveDocument(ws);
		this.session.save();

		// Folders created without values got "rennes" at creation and now carry "quimper", down to
		// files two levels below.
		assertPF("quimper", sub, subsub, file1, file2);
		assertPF("rennes", deleted, hidden, underHidden);
	}

	@Test
	public void modificationOutsideAPFDomainIsNotPassedDown() {
		String other = domain(false).getPathAsString();
		DocumentModel ws = pfParent(other, "ws", "Workspace", "rennes");
		DocumentModel sub = create(ws.getPathAsString(), "sub", "Folder");
		ws.setPropertyValue("tic:academie", "quimper");
		this.session.saveDocument(ws);
		this.session.save();
		// Outside a PF domain the folder never got values, and saving the workspace does not push
		// any.
		assertNull(value(sub, "tic:academie"));
	}

	@Test
	public void movedOrCopiedTreeTakesTheValuesOfItsNewPFAncestorOrIsCleared() {
		String pf = domain(true).getPathAsString();
		DocumentModel rennes = pfParent(pf, "rennes", "Workspace", "rennes");
		DocumentModel brest = pfParent(pf, "brest", "Workspace", "brest");
		DocumentModel folder = create(rennes.getPathAsString(), "folder", "Folder");
		DocumentModel file = create(folder.getPathAsString(), "file", "File");
		this.session.save();
		assertPF("rennes", folder, file);

		// The copy is made before the move, both into the "brest" workspace; the copied child is
		// fetched by path, since copy returns only the top document.
		DocumentModel copy = this.session.copy(folder.getRef(), brest.getRef(), "copy");
		this.session.move(folder.getRef(), brest.getRef(), null);
		this.session.save();
		assertPF("brest", folder, file, copy, this.session.getDocument(new PathRef(copy.getPathAsString() + "/file")));

		// Moves the folder up into the PF domain itself; a Domain is not a PF parent, so the
		// values are cleared on the folder and its file.
		this.session.move(folder.getRef(), this.session.getDocument(brest.getParentRef()).getRef(), null);
		this.session.save();
		assertPF(null, folder, file);
	}
}
