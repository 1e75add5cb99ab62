package fr.cybero.ecm.acrennes.core.helper;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.platform.rendering.api.ResourceLocator;
import org.renterio.runtime.api.Framework;
import org.renterio.runtime.services.resource.ResourceService;

/**
 * Helper en charge de l'accès aux ressources.<br />
 * Ce helper est un singleton.
 *
 */
public class AcarenResourceLocatorHelper implements ResourceLocator {

    /** Renterio Log. */
    private static final Log log = LogFactory.getLog(AcarenResourceLocatorHelper.class);

    /** Unique instance. */
    private static AcarenResourceLocatorHelper instance;

    /**
     * Default constructor.
     */
    private AcarenResourceLocatorHelper() {
        super();
    }

    /**
     * Retourne l'unique instance de la classe.
     *
     * @return une instance de la classe.
     */
    public static AcarenResourceLocatorHelper instance() {
        // Created on the first call, and later calls return the same instance.
        if (null == instance) {
            instance = new AcarenResourceLocatorHelper();
        }
        return instance;
    }

    /** Resource service. */
    private ResourceService service = null;

    @Override
    public URL getResourceURL(String key) {
        // Stays null when no resource service is obtained, so callers must handle a null URL.
        URL url = null;

        ResourceService rs = this.getService();
        if (null != rs) {
            url = rs.getResource(key);
        }
        return url;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public File getResourceFile(String key) {

        URL url = this.getResourceURL(key);

        try {
            // File(URI) accepts only file: URIs, so the resource must resolve to a file on disk.
            return (null == url) ? null : new File(url.toURI());
        } catch (URISyntaxException e) {
            log.error("Failed to get the file from key '" + key + "', error: " + e.getMessage());
            // A malformed URI is logged and gives null instead of an exception.
            return null;
        }
    }

    /**
     * Lazy loading du service ressource.
     *
     * @return le service 'ressource'.
     */
    private ResourceService getService() {
        if (null == this.service) {
            // A failed lookup is logged, not rethrown, and the caller then receives the field
            // value.
            try {
                return Framework.getService(ResourceService.class);
            } catch (Exception e) {
                log.error("Failed to get the resource service, error: " + e.getMessage());
            }
        }
        return this.service;
    }
}
