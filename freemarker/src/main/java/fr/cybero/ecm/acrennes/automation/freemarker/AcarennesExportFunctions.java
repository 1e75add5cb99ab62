/*
 * Provides helper functions for templates that export documents as XML. getChildren supplies the
 * live children, and getChildXML renders a template once per child, using a fresh operation
 * context each time. getProperties builds lists of single-entry maps from property name to wrapped
 * value, and getPropertiesXML binds such a list as "Properties". getACP flattens permissions into
 * plain maps, and the blob template exposes file paths. All wrapping goes through one static
 * wrapper, and most methods log failures and return empty values instead of throwing.
 */
package fr.cybero.ecm.acrennes.automation.freemarker;

import freemarker.template.SimpleCollection;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateCollectionModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.automation.OperationContext;
import org.renterio.ecm.automation.core.rendering.FreemarkerRender;
import org.renterio.ecm.automation.core.scripting.Scripting;
import org.renterio.ecm.automation.features.PlatformFunctions;
import org.renterio.ecm.core.api.Blob;
import org.renterio.ecm.core.api.ClientException;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.DocumentModelList;
import org.renterio.ecm.core.api.Filter;
import org.renterio.ecm.core.api.impl.blob.FileBlob;
import org.renterio.ecm.core.api.model.Property;
import org.renterio.ecm.core.api.model.impl.AbstractProperty;
import org.renterio.ecm.core.api.security.ACE;
import org.renterio.ecm.core.api.security.ACL;
import org.renterio.ecm.core.api.security.ACP;
import org.renterio.ecm.core.schema.SchemaManager;
import org.renterio.ecm.core.schema.types.Field;
import org.renterio.ecm.core.schema.types.QName;
import org.renterio.ecm.core.schema.types.Schema;
import org.renterio.ecm.core.storage.binary.Binary;
import org.renterio.ecm.core.storage.sql.coremodel.SQLBlob;
import org.renterio.ecm.platform.rendering.fm.adapters.BlobTemplate;
import org.renterio.ecm.platform.rendering.fm.adapters.ComplexPropertyTemplate;
import org.renterio.ecm.platform.rendering.fm.adapters.DocumentObjectWrapper;
import org.renterio.ecm.platform.rendering.fm.adapters.ListPropertyTemplate;
import org.renterio.runtime.api.Framework;
import org.renterio.runtime.services.streaming.FileSource;

public class AcarennesExportFunctions extends PlatformFunctions {

    private static final Log log = LogFactory.getLog(AcarennesExportFunctions.class);

    /**
     * Key added to the ACP map, with a null value, when a document breaks permission inheritance;
     * isBrokenACP only tests whether this key is present.
     */
    private static final String BI = "BREAK-INHERITANCE";

    /**
     * Shared by all property wrapping in this class and handed to every AcarenBlobTemplate, so
     * wrapped values behave the same everywhere.
     */
    private static DocumentObjectWrapper wrapper = new DocumentObjectWrapper(null);

    public DocumentModelList getChildren(CoreSession session, DocumentModel root) throws ClientException {

        // The filter keeps only non-proxy documents whose lifecycle state is not "deleted"; if
        // reading the state fails, status stays false and that child is left out.
        return session.getChildren(root.getRef(), null, new Filter() {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean accept(DocumentModel document) {

                boolean status = false;

                try {

                    status = !document.isProxy() && !"deleted".equals(document.getCurrentLifeCycleState());

                } catch (ClientException e) {

                    log.error("Failed to list the document children, error: " + e.getMessage());

                }

                return status;
            }
        }, null);

    }

    /**
     * Binds the child as the context input, so the template's standard bindings refer to the
     * child; any rendering failure is logged and the empty string is returned.
     */
    public String getChildXML(CoreSession session, DocumentModel child, String template) {

        String result = "";

        OperationContext childCtx = new OperationContext(session);
        childCtx.setInput(child);
        Map<String, Object> map = Scripting.initBindings(childCtx);

        try {

            Writer writer = new StringWriter();
            FreemarkerRender ftl = new FreemarkerRender();
            ftl.render(template, map, writer);
            writer.flush();

            result = writer.toString();

        } catch (Exception e) {

            log.error("Failed to render the template '" + template + "', error: " + e.getMessage());

        }

        return result;
    }

    /**
     * Renders with the document as input plus the given property list under "Properties", usually
     * a list built by getProperties; returns "" when rendering fails.
     */
    public String getPropertiesXML(CoreSession session, DocumentModel document,
            List<Map<String, TemplateModel>> properties, String template) {

        String result = "";

        OperationContext ctx = new OperationContext(session);
        ctx.setInput(document);
        Map<String, Object> map = Scripting.initBindings(ctx);

        map.put("Properties", properties);

        try {

            Writer writer = new StringWriter();
            FreemarkerRender ftl = new FreemarkerRender();
            ftl.render(template, map, writer);
            writer.flush();

            result = writer.toString();

        } catch (Exception e) {

            log.error("Failed to render the template '" + template + "', error: " + e.getMessage());

        }

        return result;
    }

    /**
     * If the ACP cannot be read, getACP returns an empty map, so this reports false.
     */
    public boolean isBrokenACP(CoreSession session, DocumentModel document) {

        Map<String, List<Map<String, String>>> acp = getACP(session, document);

        return acp.containsKey(BI);
    }

    /**
     * Builds a map from ACL name to its entries, each as principal, permission and granted ("true"
     * or "false"). For example, a non-inherited ACL that grants Read to one user and denies
     * Everything to Everyone yields that ACL with one entry plus the BI key.
     */
    public Map<String, List<Map<String, String>>> getACP(CoreSession session, DocumentModel document) {

        Map<String, List<Map<String, String>>> acpMap = new HashMap<>();

        try {

            ACP acp = session.getACP(document.getRef());
            ACL[] acls = acp.getACLs();

            for (ACL acl : acls) {

                ACE[] aces = acl.getACEs();

                List<Map<String, String>> aclList =new ArrayList<Map<String, String>>();
                // The list is registered before its entries are added, so an ACL with no entries
                // still appears with an empty list; two ACLs with the same name keep only the
                // later list.
                acpMap.put(acl.getName(), aclList);

                for (ACE ace : aces) {

                    HashMap<String, String> aceMap = new HashMap<>();
                    aceMap.put("principal", ace.getUsername());
                    aceMap.put("permission", ace.getPermission());
                    aceMap.put("granted", Boolean.toString(ace.isGranted()));

                    // Deny entries in the "inherited" ACL come from ancestors, so only a local
                    // deny-all marks this document as breaking inheritance; such an entry is
                    // recorded through BI instead of the list.
                    if (!"inherited".equals(acl.getName()) && isInehiranceBroken(ace)) {

                        // Breaking inheritance
                        acpMap.put(BI, null);

                    } else {

                        aclList.add(aceMap);

                    }

                }

            }

        } catch (ClientException e) {

            log.error("Failed to get the document ACP, error: " + e.getMessage());

        }

        return acpMap;
    }

    public String getLifeCycle(DocumentModel document) {

        String state = "";

        try {
            state = document.getCurrentLifeCycleState();

        } catch (ClientException e) {

            log.error("Failed to get the life cycle state of the document, error: " + e.getMessage());

        }

        return state;
    }

    /**
     * Walks every field of the named schema and looks the property up by the field's full name.
     * Properties that are missing or null are skipped, so empty fields produce no output; each
     * kept value becomes its own one-entry map.
     */
    public List<Map<String, TemplateModel>> getProperties(CoreSession session, DocumentModel document,
            String schemaName) throws ClientException, TemplateModelException {

        List<Map<String, TemplateModel>> properties = new ArrayList<>();

        SchemaManager schemaManager = Framework.getLocalService(SchemaManager.class);
        Schema schema = schemaManager.getSchema(schemaName);

        Collection<Field> fields = schema.getFields();
        Iterator<Field> fItr = fields.iterator();

        while (fItr.hasNext()) {

            Field field = fItr.next();
            Property p = document.getProperty(field.getName().toString());

            if (null != p && null != p.getValue()) {

                Map<String, TemplateModel> property = new HashMap<>();
                property.put(getFieldName(schema, field), wrapper.wrap(p));
                properties.add(property);

            }

        }

        return properties;
    }

    /**
     * Lists every child of a complex or list property without any null check, and keeps each
     * child's field name as it is, because no schema is passed to getFieldName.
     */
    public List<Map<String, TemplateModel>> getProperties(CoreSession session, DocumentModel document,
            AbstractProperty sequence) throws ClientException, TemplateModelException {

        List<Map<String, TemplateModel>> properties = new ArrayList<>();

        Collection<Property> prs = sequence.getChildren();

        for (Property pr : prs) {

            Field field = pr.getField();
            Map<String, TemplateModel> property = new HashMap<>();
            property.put(getFieldName(null, field), wrapper.wrap(pr));
            properties.add(property);

        }

        return properties;
    }

    /**
     * Wraps the object and treats it as complex only when the wrapper yields a list or complex
     * property template, which lets templates decide whether to recurse.
     */
    public boolean isComplexPropertyType(Object property) throws TemplateModelException {

        TemplateModel wObj = wrapper.wrap(property);

        return wObj instanceof ListPropertyTemplate || wObj instanceof ComplexPropertyTemplate;
    }

    /**
     * Only SQLBlob counts as a blob here, which matches the parameter type getBlobTemplate
     * accepts.
     */
    public boolean isBlobType(Object obj) throws TemplateModelException {
        return obj instanceof SQLBlob;
    }

    public TemplateModel getBlobTemplate(SQLBlob blob) {
        return new AcarenBlobTemplate(wrapper, blob);
    }

    public String escapeXML(String xml) {

        return StringEscapeUtils.escapeXml(xml);
    }

    /**
     * A grant-free entry that denies Everything to Everyone stops all inherited permissions, which
     * is what counts as broken inheritance.
     */
    private boolean isInehiranceBroken(ACE ace) {

        return ace.getPermission().equals("Everything") && ace.getUsername().equals("Everyone") && ace.isDenied();
    }

    /**
     * Adds the schema prefix when the name has none and a schema is given. For example, field
     * "title" in schema "dc" gives "dc:title", while a name already like "dc:title" is returned
     * unchanged.
     */
    private String getFieldName(Schema schema, Field field) {

        String xpath = field.getName().toString();
        QName name = field.getName();

        // The pattern needs at least one character on each side of the colon, so ":x" is not
        // treated as already prefixed.
        if (!xpath.matches(".+:.+") && null != schema) {

            xpath = schema.getName() + ":" + name.getLocalName();

        }

        return xpath;
    }

    /**
     * Changes the blob's visible keys by hiding "data" and adding "path" for blobs stored as
     * files, so an export can refer to the file instead of embedding its content.
     */
    private class AcarenBlobTemplate extends BlobTemplate {

        private static final String BLOB_PATH = "path";
        private static final String BLOB_DATA = "data";


        public AcarenBlobTemplate(DocumentObjectWrapper wrapper, Blob blob) {
            super(wrapper, blob);
        }

        @Override
        public TemplateCollectionModel keys() throws TemplateModelException {

            List<String> collection = new ArrayList<>();

            // keys is the key list inherited from BlobTemplate; everything except "data" is copied
            // in the same order.
            for (String key : keys) {
                if (!BLOB_DATA.equals(key)) {
                    collection.add(key);
                }
            }

            // "path" is listed only for the two blob types whose file get() knows how to reach.
            if (this.blob instanceof SQLBlob || this.blob instanceof FileBlob) {
                collection.add(BLOB_PATH);
            }

            return new SimpleCollection(collection, wrapper);
        }

        @Override
        public TemplateModel get(String name) throws TemplateModelException {

            // NOTHING is returned for a null blob, and also for "path" when no file can be found.
            TemplateModel o = NOTHING;

            if (null != blob) {

                if (BLOB_PATH.equals(name)) {

                    try {

                        File file = null;

                        if (blob instanceof SQLBlob) {

                            SQLBlob sqlBlob = (SQLBlob) blob;
                            Binary binary = sqlBlob.getBinary();

                            // This assumes the binary's stream source is a FileSource; any failure
                            // here, including a failed cast, is caught below and leaves the path
                            // undefined.
                            FileSource source = (FileSource) binary.getStreamSource();

                            file = source.getFile();

                        } else if (blob instanceof FileBlob) {

                            FileBlob fileBlob = (FileBlob) blob;
                            file = fileBlob.getFile();

                        }

                        if (null != file) {
                            o = new SimpleScalar(file.getAbsolutePath());
                        }

                    } catch (Exception e) {
                        // The path is left undefined
                    }

                } else {

                    // Every other name, including "data", is passed to BlobTemplate, so values
                    // hidden from keys() can still be read by name.
                    o = super.get(name);

                }

            }

            return o;
        }

    }

}
