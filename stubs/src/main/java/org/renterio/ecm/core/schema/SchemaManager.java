// Stands in for the host's SchemaManager: schemas and document types, the host's own and those contributed.
package org.renterio.ecm.core.schema;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.renterio.ecm.core.schema.types.Field;
import org.renterio.ecm.core.schema.types.Schema;
import org.renterio.runtime.api.Framework;
import org.renterio.runtime.model.ComponentInstance;
import org.renterio.runtime.model.DefaultComponent;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts with a fixed set of schemas and document types, a leading "*" marking a multi-valued
 * field, and adds contributed ones by name, replacing any of the same name. A contributed schema
 * gets a field per top-level XSD element, multi-valued when its type, prefix dropped, names a
 * top-level simpleType holding a list; a doctype with append set on an existing type adds its
 * schemas, facets and subtypes to that type. Unknown names give null.
 */
public class SchemaManager extends DefaultComponent {

	private final Map<String, Schema> schemas = new HashMap<String, Schema>();

	private final Map<String, DocumentTypeDescriptor> types = new HashMap<String, DocumentTypeDescriptor>();

	public SchemaManager() {
		// the host's own schemas ("*" marks a multi-valued field) and types
		schema("dublincore", "dc", "title,description,creator,created,modified,lastContributor,issued,publisher,*subjects,*contributors");
		schema("webcontainer", "webc", "email");
		schema("mail", "mail", "*recipients");
		schema("ttc", "ttc", "pageTemplate,vignette");
		schema("ttcn", "ttcn", "picture");
		schema("cmf", "cmf", "*recipients");
		type("Root", "Folderish", "dublincore", "Domain");
		type("Domain", "Folderish,SuperSpace", "dublincore", "WorkspaceRoot,Workspace,Section");
		type("WorkspaceRoot", "Folderish,HiddenInNavigation", "dublincore", "Workspace");
		type("Workspace", "Folderish,Space", "dublincore,ttc", "Workspace,Folder,File,Room,PortalSite,ContactMessageFolder");
		type("Section", "Folderish,PublishSpace", "dublincore", "Section");
		type("Folder", "Folderish", "dublincore", "Folder,File");
		type("File", "", "dublincore", "");
		type("Room", "Folderish", "dublincore,ttc", "Folder,File");
		type("PortalSite", "Folderish", "dublincore,ttc,ttcn", "PortalPage");
		type("PortalPage", "Folderish", "dublincore,ttc", "PortalPage,File");
		type("ContactMessageFolder", "Folderish", "dublincore,cmf", "ContactMessage");
		type("ContactMessage", "", "dublincore,mail,webcontainer", "");
	}

	private void schema(String name, String prefix, String fields) {
		Schema schema = new Schema(name, prefix);
		for (String f : fields.split(",")) {
			schema.addField(new Field(f.replace("*", ""), f.startsWith("*")));
		}
		this.schemas.put(name, schema);
	}

	private void type(String name, String facets, String schemas, String subtypes) {
		DocumentTypeDescriptor type = new DocumentTypeDescriptor();
		type.name = name;
		type.facets.addAll(split(facets));
		type.schemas.addAll(split(schemas));
		type.subtypes.addAll(split(subtypes));
		this.types.put(name, type);
	}

	private static Set<String> split(String list) {
		return list.isEmpty() ? new HashSet<String>() : new HashSet<String>(Arrays.asList(list.split(",")));
	}

	private static boolean isList(Element simpleType) {
		NodeList nodes = simpleType.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeName().replaceFirst(".*:", "").equals("list")) {
				return true;
			}
		}
		return false;
	}

	/** The schema of that name, or null. */
	public Schema getSchema(String name) {
		return this.schemas.get(name);
	}

	/** The document type of that name, or null. */
	public DocumentTypeDescriptor getDocumentType(String name) {
		return this.types.get(name);
	}

	/**
	 * Takes {@code <schema name prefix src>} (fields: the XSD's top-level elements, a list type
	 * making a multi-valued field) and {@code <doctype name [append]>} with {@code <schema>},
	 * {@code <facet>} and {@code <subtypes><type>}.
	 */
	@Override
	public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor) throws Exception {
		Element e = (Element) contribution;
		if ("schema".equals(e.getNodeName())) {
			Schema schema = new Schema(e.getAttribute("name"), e.getAttribute("prefix"));
			String src = Thread.currentThread().getContextClassLoader().getResource(e.getAttribute("src")).toString();
			Element xsd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(src).getDocumentElement();
			Set<String> listTypes = new HashSet<String>();
			for (Element simple : Framework.children(xsd, null)) {
				if (simple.getNodeName().endsWith("simpleType") && isList(simple)) {
					listTypes.add(simple.getAttribute("name"));
				}
			}
			for (Element element : Framework.children(xsd, null)) {
				if (element.getNodeName().endsWith("element")) {
					schema.addField(new Field(element.getAttribute("name"), listTypes.contains(element.getAttribute("type").replaceFirst(".*:", ""))));
				}
			}
			this.schemas.put(schema.getName(), schema);
		} else if ("doctype".equals(e.getNodeName())) {
			DocumentTypeDescriptor type = this.types.get(e.getAttribute("name"));
			if (type == null || !Boolean.parseBoolean(e.getAttribute("append"))) {
				type = new DocumentTypeDescriptor();
				type.name = e.getAttribute("name");
				this.types.put(type.name, type);
			}
			for (Element schema : Framework.children(e, "schema")) {
				type.schemas.add(schema.getAttribute("name"));
			}
			for (Element facet : Framework.children(e, "facet")) {
				type.facets.add(facet.getAttribute("name"));
			}
			for (Element subtypes : Framework.children(e, "subtypes")) {
				for (Element t : Framework.children(subtypes, "type")) {
					type.subtypes.add(t.getTextContent().trim());
				}
			}
		}
	}
}
