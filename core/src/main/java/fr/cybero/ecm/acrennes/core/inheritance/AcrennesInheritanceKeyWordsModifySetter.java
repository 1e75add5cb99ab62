/*
 * Merges the dc:subjects keywords of a source document into those of a destination during
 * inheritance, rather than overwriting them. It acts only when the event context's recursion depth
 * count equals 1. When the destination is a folder, it also requires the source path to start with
 * the collaborative workspace root, which is read from a framework property. The destination's
 * existing values keep their order, and source values not already present are appended after them.
 */
package fr.cybero.ecm.acrennes.core.inheritance;

import fr.cybero.ecm.platform.service.inheritance.CyberoInheritanceSetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
public class AcrennesInheritanceKeyWordsModifySetter implements CyberoInheritanceSetter {

    /** Renterio Log. */
    private static final Log log = LogFactory.getLog(AcrennesInheritanceKeyWordsModifySetter.class);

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

        Integer recursionCount = (Integer) context.getProperty("recursionDepthCount");
        // Only the first recursion level triggers the merge; at deeper levels the method returns
        // false and leaves the destination untouched.
        if (null != source && null != destination && 1 == recursionCount) {
            // Dans le cas des workspaces, on s'arrête à la racine des espaces collaboratifs
            if ((!destination.isFolder() || source.getPathAsString().startsWith(workspacePath))) {
        	try {
                    Property srcProperty = source.getProperty(XPATH);

                    if (null != srcProperty) {

                        Property dstProperty = destination.getProperty(XPATH);

                        String[] srcValues = (String[]) srcProperty.getValue();
                        String[] dstValues = (String[]) dstProperty.getValue();

                        // Example: destination ["a","b"] and source ["b","c"] give ["a","b","c"].
                        // A null destination value starts from an empty list.
                        List<String> newValues = new ArrayList<String>();
                        if (null != dstValues) {
                            newValues.addAll(Arrays.asList(dstValues));
                        }
                        for (String srcValue : srcValues) {
                            if (!newValues.contains(srcValue)) {
                                newValues.add(srcValue);
                            }
                        }
                        // The merged list is written back as a String array. updated becomes true
                        // whenever the source property exists, even if no new keyword was added.
                        destination.setPropertyValue(XPATH, newValues.toArray(new String[newValues.size()]));
                        updated = true;
                    }
                } catch (Exception e) {
                    // Any failure is logged and swallowed, so the method returns false without
                    // changing the destination.
                    log.error("Failed to set the key words property, error: " + e.getMessage());
                }
            }
        }

        return updated; 
    }
}
