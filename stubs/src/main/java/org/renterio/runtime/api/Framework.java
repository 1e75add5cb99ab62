// Stands in for the host's Framework: properties, services, and the start that deploys the bundles on the class path.
package org.renterio.runtime.api;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.common.xmap.XMap;
import org.renterio.ecm.automation.AutomationService;
import org.renterio.ecm.core.api.security.PermissionProvider;
import org.renterio.ecm.core.event.EventService;
import org.renterio.ecm.core.schema.SchemaManager;
import org.renterio.ecm.core.security.SecurityService;
import org.renterio.ecm.directory.api.DirectoryService;
import org.renterio.ecm.platform.audit.api.AuditReader;
import org.renterio.ecm.platform.dublincore.service.DublinCoreStorageService;
import org.renterio.ecm.platform.query.api.PageProviderService;
import org.renterio.ecm.platform.uidgen.service.UIDGeneratorService;
import org.renterio.ecm.platform.usermanager.UserManager;
import org.renterio.runtime.model.ComponentContext;
import org.renterio.runtime.model.ComponentInstance;
import org.renterio.runtime.model.DefaultComponent;
import org.renterio.runtime.services.resource.ResourceService;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps services in a static map keyed by class and components in a static map keyed by name, so
 * getService gives null for any service until start has run. start registers a fixed set of host
 * service instances and hooks two of them to the event service as listeners. deploy then reads
 * every class-path manifest and parses each XML file its header lists, resolved beside the
 * manifest's folder. It makes two passes over those files: the first creates and activates each
 * component and registers the services it provides. The second hands every extension's child
 * elements to its target component.
 */
public class Framework {

	private static final Log log = LogFactory.getLog(Framework.class);

	/** Manifest header listing a bundle's component files. */
	public static final String COMPONENT_HEADER = "Renterio-Component";

	private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	/** Component name to { instance, map of extension point to object class } */
	private static final Map<String, Object[]> components = new HashMap<String, Object[]>();

	private static boolean started = false;

	public static String getProperty(String key) {
		return System.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	public static <T> T getService(Class<T> type) {
		return type.cast(services.get(type));
	}

	public static <T> T getLocalService(Class<T> type) {
		return getService(type);
	}

	/**
	 * Registers the host's services, then deploys every bundle whose manifest lists component
	 * files: components first, contributions after. Later calls do nothing.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		Object[] host = { new SchemaManager(), new EventService(), new SecurityService(), new PermissionProvider(), new ResourceService(),
				new DublinCoreStorageService(), new AuditReader(), new AutomationService(), new DirectoryService(), new UserManager(), new UIDGeneratorService(), new PageProviderService() };
		for (Object service : host) {
			services.put(service.getClass(), service);
			components.put(service.getClass().getName(), new Object[] { service, new HashMap<String, Class<?>>() });
		}
		EventService events = getService(EventService.class);
		events.addListener(getService(DublinCoreStorageService.class), new String[] { "aboutToCreate", "beforeDocumentModification" }, false);
		events.addListener(getService(AuditReader.class), null, false);
		try {
			deploy();
		} catch (Exception e) {
			throw new IllegalStateException("Failed to deploy the bundles", e);
		}
	}

	private static void deploy() throws Exception {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		List<Element> roots = new ArrayList<Element>();
		Enumeration<URL> manifests = loader.getResources("META-INF/MANIFEST.MF");
		while (manifests.hasMoreElements()) {
			URL url = manifests.nextElement();
			InputStream in = url.openStream();
			String files;
			try {
				files = new Manifest(in).getMainAttributes().getValue(COMPONENT_HEADER);
			} finally {
				in.close();
			}
			if (files == null) {
				continue;
			}
			for (String file : files.split(",")) {
				if (!file.trim().isEmpty()) {
					URL xml = new URL(url, "../" + file.trim());
					roots.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toString()).getDocumentElement());
				}
			}
		}
		for (Element root : roots) {
			Object instance = null;
			Map<String, Class<?>> points = new HashMap<String, Class<?>>();
			for (Element e : children(root, "implementation")) {
				instance = loader.loadClass(e.getAttribute("class")).getDeclaredConstructor().newInstance();
			}
			for (Element service : children(root, "service")) {
				for (Element provide : children(service, "provide")) {
					services.put(loader.loadClass(provide.getAttribute("interface")), instance);
				}
			}
			for (Element point : children(root, "extension-point")) {
				Class<?> objectClass = null;
				for (Element object : children(point, "object")) {
					objectClass = loader.loadClass(object.getAttribute("class"));
				}
				points.put(point.getAttribute("name"), objectClass);
			}
			components.put(root.getAttribute("name"), new Object[] { instance, points });
			if (instance instanceof DefaultComponent) {
				((DefaultComponent) instance).activate(new ComponentContext() {
				});
			}
		}
		for (Element root : roots) {
			final String name = root.getAttribute("name");
			ComponentInstance contributor = new ComponentInstance() {
				@Override
				public String getName() {
					return name;
				}
			};
			for (Element extension : children(root, "extension")) {
				Object[] target = components.get(extension.getAttribute("target"));
				if (target == null || !(target[0] instanceof DefaultComponent)) {
					log.warn("Unknown extension target '" + extension.getAttribute("target") + "' in component '" + name + "'");
					continue;
				}
				String point = extension.getAttribute("point");
				@SuppressWarnings("unchecked")
				Class<?> objectClass = ((Map<String, Class<?>>) target[1]).get(point);
				for (Element contribution : children(extension, null)) {
					Object object = (objectClass == null) ? contribution : XMap.load(objectClass, contribution);
					((DefaultComponent) target[0]).registerContribution(object, point, contributor);
				}
			}
		}
	}

	/** The child elements of that name, or all of them when the name is null. */
	public static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
