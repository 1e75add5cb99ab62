package fr.cybero.ecm.acrennes.core.filter;

import org.renterio.ecm.core.api.DocumentModel;
import org.renterio.ecm.core.api.Filter;

/**
 * Filtre la recherche du document parent pour un document un process Synchro annuaire.
 */
public class AcrennesPFParentFilter implements Filter {

    private static final long serialVersionUID = 2464483978057872854L;

    /**
     * Used to find the synchronization process document among the ancestors of a new document. A
     * document with only one of the two schemas is not a match.
     */
    @Override
    public boolean accept(DocumentModel docModel) {
        // ne garder que les documents portant les schémas "tic" et "pilotage"
        return docModel.hasSchema("tic") && docModel.hasSchema("pilotage");
    }

}
