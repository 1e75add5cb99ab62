// Stands in for the host's AutomaticDocumentBasedInvalidation: marks a bean to be reset when the current document changes.
package org.renterio.ecm.platform.ui.web.invalidations;

public @interface AutomaticDocumentBasedInvalidation {
}
