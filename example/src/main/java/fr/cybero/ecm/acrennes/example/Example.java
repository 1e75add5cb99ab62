package fr.cybero.ecm.acrennes.example;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.renterio.ecm.automation.AutomationService;
import org.renterio.ecm.automation.OperationContext;
import org.renterio.ecm.core.api.Blob;
import org.renterio.ecm.core.api.CoreInstance;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.runtime.api.Framework;

/**
 * Does the host's part: starts the runtime with every module deployed, creates a Workspace titled
 * by the arguments in a PF domain, and prints its LDAP role pattern, short name and author fields.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// exec:java splits its exec.args at spaces: the words make the title again
		String title = (args.length > 0) ? StringUtils.join(args, " ") : "Mon Espace Été";
		Framework.start();
		CoreSession session = CoreInstance.openCoreSession("jdupont");

		DocumentModel domain = session.createDocumentModel("/", "academie", "Domain");
		domain.setPropertyValue("dc:title", "Académie");
		domain.setPropertyValue("acr:commutateur", "pf");
		session.createDocument(domain);

		DocumentModel workspace = session.createDocumentModel("/academie", "espace", "Workspace");
		workspace.setPropertyValue("dc:title", title);
		workspace = session.createDocument(workspace);

		OperationContext ctx = new OperationContext(session);
		ctx.setInput(workspace);
		Blob pattern = (Blob) Framework.getService(AutomationService.class).run(ctx, "Document.GetLDAPRolePattern", new HashMap<String, Object>());
		System.out.println(pattern.getString());

		workspace = session.getDocument(workspace.getRef());
		for (String xpath : new String[] { "acr:shortName", "acr:auteur", "dc:creator" }) {
			System.out.println(xpath + " = " + workspace.getPropertyValue(xpath));
		}
	}
}
