package fr.cybero.ecm.acrennes.core.relations;

import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.platform.relations.api.Graph;
import org.renterio.ecm.platform.relations.api.GraphDescription;
import org.renterio.ecm.platform.relations.api.GraphFactory;

/**
 * Factory de gestion des relations qui fonctionne à la fois sur les documents et sur de la BDD.
 *
 */
public class AcrennesJenaAndCoreGraphFactory implements GraphFactory {

	/**
	 * Each call builds a new combined graph bound to the given session, with the description
	 * applied to both inner graphs.
	 */
	public Graph createGraph(GraphDescription graphDescription, CoreSession session) {
		AcrennesGraph graph = new AcrennesGraph(session);
		graph.setDescription(graphDescription);
		return graph;
	}
}
