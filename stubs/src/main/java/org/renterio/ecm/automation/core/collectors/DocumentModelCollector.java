// Stands in for the host's DocumentModelCollector: named by operation methods that return a document.
package org.renterio.ecm.automation.core.collectors;

public class DocumentModelCollector {
}
