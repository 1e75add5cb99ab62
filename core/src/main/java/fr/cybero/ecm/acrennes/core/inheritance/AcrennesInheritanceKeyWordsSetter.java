package fr.cybero.ecm.acrennes.core.inheritance;

import fr.cybero.ecm.platform.service.inheritance.CyberoInheritanceSetter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.model.Property;
import org.renterio.ecm.core.event.EventContext;
import org.renterio.runtime.api.Framework;

/**
 * Setter du mécanisme d'héritage des "mots clés" (dc:subjects).
 *
 */
public class AcrennesInheritanceKeyWordsSetter implements CyberoInheritanceSetter {

    /** Renterio Log. */
    private static final Log log = LogFactory.getLog(AcrennesInheritanceKeyWordsSetter.class);

    /** Schéma et nom de la propriété à traiter. */
    static final String XPATH = "dc:subjects";

    /** Path de la racine des espaces collaboratifs */
    private String workspacePath = Framework.getProperty("ottc.collab.workspacepath", "/espaces-collaboratifs");

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean execute(EventContext context, DocumentModel source, DocumentModel destination) {
        boolean updated = false;

        // Unlike the merging setter, this one has no recursion-depth check, and the source
        // keywords replace the destination's entirely.
        if (null != source && null != destination) {
            // Dans le cas des workspaces, on s'arrête à la racine des espaces collaboratifs
            if ((!destination.isFolder() || source.getPathAsString().startsWith(workspacePath))) {
        	try {
                    Property srcProperty = source.getProperty(XPATH);

                    if (null != srcProperty) {
                        // The value is copied as is, so an empty source list clears the
                        // destination's keywords.
                        destination.setPropertyValue(XPATH, srcProperty.getValue());
                        updated = true;
                    }
                } catch (Exception e) {
                    // Failures are logged, not rethrown, and the method then returns false.
                    log.error("Failed to set the key words property, error: " + e.getMessage());
                }
            }
        }

        return updated;
    }
}
