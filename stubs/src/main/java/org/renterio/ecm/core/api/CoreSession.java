// Stands in for the host's CoreSession: a user's session on the one in-memory repository of the runtime.
package org.renterio.ecm.core.api;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.renterio.ecm.core.api.security.ACL;
import org.renterio.ecm.core.api.security.ACP;
import org.renterio.ecm.core.event.EventService;
import org.renterio.ecm.core.event.impl.DocumentEventContext;
import org.renterio.ecm.core.schema.SchemaManager;
import org.renterio.ecm.core.security.SecurityService;
import org.renterio.runtime.api.Framework;

public class CoreSession implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The stored documents by id, in creation order. */
	private static final Map<String, DocumentModel> store = new LinkedHashMap<String, DocumentModel>();

	static {
		DocumentModel root = new DocumentModel("Root", "/");
		root.id = UUID.randomUUID().toString();
		root.name = "";
		store.put(root.id, root);
	}

	private final RenterioPrincipal principal;

	public CoreSession(RenterioPrincipal principal) {
		this.principal = principal;
	}

	public RenterioPrincipal getPrincipal() {
		return this.principal;
	}

	private DocumentModel record(DocumentRef ref) {
		DocumentModel record = null;
		synchronized (store) {
			if (ref instanceof IdRef) {
				record = store.get(ref.value());
			} else if (ref != null) {
				for (DocumentModel r : store.values()) {
					if (ref.value().equals(path(r))) {
						record = r;
						break;
					}
				}
			}
		}
		if (record == null) {
			throw new ClientException("No such document: " + ref);
		}
		return record;
	}

	private static String path(DocumentModel record) {
		if (record.parentId == null) {
			return "/";
		}
		String parent = path(store.get(record.parentId));
		return ("/".equals(parent) ? "" : parent) + "/" + record.name;
	}

	/** The session's view of a stored document; a proxy reads the values of its source. */
	private DocumentModel model(DocumentModel record) {
		DocumentModel model = record.copy(this);
		model.path = path(record);
		if (record.sourceId != null) {
			model.proxy = true;
			model.data = new HashMap<String, Serializable>(store.get(record.sourceId).data);
		}
		return model;
	}

	private void fire(String name, DocumentModel doc, String parentPath) {
		EventService events = Framework.getService(EventService.class);
		if (events != null) {
			DocumentEventContext context = new DocumentEventContext(this, this.principal, doc);
			if (parentPath != null) {
				context.setProperty("parentPath", parentPath);
			}
			events.fireEvent(context.newEvent(name));
		}
	}

	public DocumentModel createDocumentModel(String type) {
		if (Framework.getService(SchemaManager.class).getDocumentType(type) == null) {
			throw new ClientException("Unknown document type: " + type);
		}
		DocumentModel model = new DocumentModel(type, (String) null);
		model.session = this;
		return model;
	}

	/**
	 * A new model to be created under the parent; fires emptyDocumentModelCreated with the
	 * context property parentPath.
	 */
	public DocumentModel createDocumentModel(String parentPath, String name, String type) {
		DocumentModel model = createDocumentModel(type);
		model.path = ("/".equals(parentPath) ? "" : parentPath) + "/" + name;
		model.name = name;
		fire("emptyDocumentModelCreated", model, parentPath);
		return model;
	}

	/**
	 * Stores the model under the parent its path names; fires aboutToCreate, then
	 * documentCreated.
	 */
	public DocumentModel createDocument(DocumentModel model) {
		if (model.path == null) {
			throw new ClientException("The document model has no path");
		}
		DocumentModel parent = record(new PathRef(model.parentPath()));
		model.id = UUID.randomUUID().toString();
		model.parentId = parent.id;
		model.session = this;
		fire("aboutToCreate", model, null);
		synchronized (store) {
			store.put(model.id, model.copy(null));
		}
		model.dirty.clear();
		fire("documentCreated", model, null);
		return model;
	}

	/**
	 * Stores the model's values (a proxy's go to its source); fires beforeDocumentModification,
	 * then documentModified.
	 */
	public DocumentModel saveDocument(DocumentModel model) {
		DocumentModel record = record(model.getRef());
		fire("beforeDocumentModification", model, null);
		DocumentModel target = (record.sourceId != null) ? store.get(record.sourceId) : record;
		target.data = new HashMap<String, Serializable>(model.data);
		model.dirty.clear();
		fire("documentModified", model, null);
		return model;
	}

	/** Hands the post-commit listeners the events fired since the last save. */
	public void save() {
		Framework.getService(EventService.class).firePostCommit();
	}

	public DocumentModel getDocument(DocumentRef ref) {
		return model(record(ref));
	}

	/** The parent, or null for the root. */
	public DocumentModel getParentDocument(DocumentRef ref) {
		DocumentModel record = record(ref);
		return (record.parentId == null) ? null : model(store.get(record.parentId));
	}

	/**
	 * The children of that type (any when null) that the session holds the permission on (any
	 * when null) and the filter accepts (all when null).
	 */
	public DocumentModelIterator getChildrenIterator(DocumentRef parent, String type, String perm, Filter filter) {
		String parentId = record(parent).id;
		List<DocumentModel> children = new ArrayList<DocumentModel>();
		for (DocumentModel record : new ArrayList<DocumentModel>(store.values())) {
			if (parentId.equals(record.parentId) && (type == null || type.equals(record.type))) {
				DocumentModel child = model(record);
				if ((perm == null || hasPermission(child.getRef(), perm)) && (filter == null || filter.accept(child))) {
					children.add(child);
				}
			}
		}
		return new DocumentModelIterator(children);
	}

	/** Moves the document under the destination, renamed when a name is given; fires documentMoved. */
	public DocumentModel move(DocumentRef src, DocumentRef dst, String name) {
		DocumentModel record = record(src);
		record.parentId = record(dst).id;
		if (name != null) {
			record.name = name;
		}
		DocumentModel moved = model(record);
		fire("documentMoved", moved, null);
		return moved;
	}

	/** Copies the document and its subtree under the destination; fires documentCreatedByCopy. */
	public DocumentModel copy(DocumentRef src, DocumentRef dst, String name) {
		DocumentModel copy = model(copyTree(record(src), record(dst).id, name));
		fire("documentCreatedByCopy", copy, null);
		return copy;
	}

	private DocumentModel copyTree(DocumentModel record, String parentId, String name) {
		DocumentModel copy = record.copy(null);
		copy.id = UUID.randomUUID().toString();
		copy.parentId = parentId;
		copy.name = (name != null) ? name : record.name;
		copy.acp = record.acp;
		store.put(copy.id, copy);
		for (DocumentModel child : new ArrayList<DocumentModel>(store.values())) {
			if (record.id.equals(child.parentId)) {
				copyTree(child, copy.id, null);
			}
		}
		return copy;
	}

	/** Removes the document and its subtree; refused without the Remove permission. */
	public void removeDocument(DocumentRef ref) {
		if (!hasPermission(ref, "Remove")) {
			throw new ClientException("Privilege 'Remove' is not granted to '" + this.principal.getName() + "' on " + ref);
		}
		removeTree(record(ref).id);
	}

	private void removeTree(String id) {
		store.remove(id);
		for (DocumentModel child : new ArrayList<DocumentModel>(store.values())) {
			if (id.equals(child.parentId)) {
				removeTree(child.id);
			}
		}
	}

	/** "delete" puts the document in state deleted, any other transition back in project. */
	public boolean followTransition(DocumentRef ref, String transition) {
		record(ref).state = "delete".equals(transition) ? "deleted" : "project";
		return true;
	}

	/** A live proxy of the document in the folder. */
	public DocumentModel createProxy(DocumentRef docRef, DocumentRef folderRef) {
		DocumentModel source = record(docRef);
		DocumentModel proxy = new DocumentModel(source.type, (String) null);
		proxy.id = UUID.randomUUID().toString();
		proxy.name = source.name;
		proxy.parentId = record(folderRef).id;
		proxy.sourceId = source.id;
		store.put(proxy.id, proxy);
		return model(proxy);
	}

	/** The proxies of the document, in the folder when one is given. */
	public DocumentModelList getProxies(DocumentRef docRef, DocumentRef folderRef) {
		String sourceId = record(docRef).id;
		String folderId = (folderRef == null) ? null : record(folderRef).id;
		DocumentModelList proxies = new DocumentModelList();
		for (DocumentModel record : new ArrayList<DocumentModel>(store.values())) {
			if (sourceId.equals(record.sourceId) && (folderId == null || folderId.equals(record.parentId))) {
				proxies.add(model(record));
			}
		}
		return proxies;
	}

	/**
	 * Runs a query of the NXQL subset: {@code SELECT * FROM Document WHERE c AND c ...}; each
	 * {@code ?} takes the next parameter.
	 */
	public DocumentModelList query(String nxql, Object... params) {
		List<DocumentModel> all = new ArrayList<DocumentModel>();
		for (DocumentModel record : new ArrayList<DocumentModel>(store.values())) {
			all.add(model(record));
		}
		return NxqlQuery.select(nxql, params, all);
	}

	/**
	 * The document's own ACLs, then an "inherited" ACL with its ancestors' ACEs, nearest first.
	 */
	public ACP getACP(DocumentRef ref) {
		DocumentModel record = record(ref);
		ACP acp = new ACP();
		ACL inherited = new ACL(ACL.INHERITED_ACL);
		for (DocumentModel r = record; r != null; r = (r.parentId == null) ? null : store.get(r.parentId)) {
			if (r.acp != null) {
				for (ACL acl : r.acp.getACLs()) {
					if (r == record) {
						ACL own = new ACL(acl.getName());
						own.addAll(acl);
						acp.addACL(own);
					} else {
						inherited.addAll(acl);
					}
				}
			}
		}
		if (!inherited.isEmpty()) {
			acp.addACL(inherited);
		}
		return acp;
	}

	/**
	 * Keeps the ACP's own ACLs, all but the "inherited" one, in place of the document's.
	 */
	public void setACP(DocumentRef ref, ACP acp, boolean overwrite) {
		ACP stored = new ACP();
		for (ACL acl : acp.getACLs()) {
			if (!ACL.INHERITED_ACL.equals(acl.getName())) {
				stored.addACL(acl);
			}
		}
		record(ref).acp = stored;
	}

	public boolean hasPermission(DocumentRef ref, String permission) {
		return hasPermission(this.principal, ref, permission);
	}

	public boolean hasPermission(Principal principal, DocumentRef ref, String permission) {
		return Framework.getService(SecurityService.class).checkPermission(getDocument(ref), getACP(ref), principal, permission);
	}
}
