package fr.cybero.ecm.acrennes.core.constants;

/**
 * Constants.
 *
 */
public class AcrennesConstants {
    /** DAGE - document demande salle. */
    public static final String CST_DOC_TYPE_DAGE_DEMANDE_SALLE = "demande-salle";

    /** DAGE - document demande réception. */
    public static final String CST_DOC_TYPE_DAGE_DEMANDE_RECEPTION = "demande-reception";

    /** DAGE - document demande travaux. */
    public static final String CST_DOC_TYPE_DAGE_DEMANDE_TRAVAUX = "demande-travaux";

    /** DAGE - documents demandes list. */
    public static final String[] CST_DOC_TYPE_DAGE_LIST = new String[] {CST_DOC_TYPE_DAGE_DEMANDE_RECEPTION, CST_DOC_TYPE_DAGE_DEMANDE_SALLE,
            CST_DOC_TYPE_DAGE_DEMANDE_TRAVAUX};

    /** Document facet - organisation source. */
    public static final String CST_DOC_FACET_ORGANISATION_SOURCE = "OrganisationSource";

    /** Schéma de meta-données (sériée) Acaren. */
    public static final String CST_DOC_SCHEMA_ACAREN = "acaren";

    /** Préfixe du schéma XSD des meta-données (sériées) Acaren. */
    public static final String CST_DOC_SCHEMA_ACAREN_PREFIX = "acr";

    /** XPath - Acaren - auteur/publisher. */
    public static final String CST_DOC_XPATH_ACAREN_PUBLISHER = CST_DOC_SCHEMA_ACAREN_PREFIX + ":publisher";

    /** Shema - Annonce. */
    public static final String CST_DOC_SCHEMA_ANNONCE = "annonce";
    
    /** Shema - Annonce. */
    public static final String CST_DOC_SCHEMA_ANNONCE_PREFIX = "annonce";

    /** XPath - Annonce - head image. */
    public static final String CST_DOC_XPATH_HEAD_IMAGE = CST_DOC_SCHEMA_ANNONCE_PREFIX + ":image";

    /** Content view - advanced search. */
    public static final String CST_CONTENT_VIEW_ADVANCED_SEARCH = "cv_acaren_advanced_search";

    /** Content view - faceted search. */
    public static final String CST_CONTENT_VIEW_FACETED_SEARCH = "cv_acaren_faceted_search";

    /** Liste des vocabulaires des sources organisationnelles du shéma Acaren. */
    public static final String[] CST_VOCABULARY_ORGANISATION_SOURCES = new String[] {"sourcesOrganisationnelles", "sourcesOrganisationnelles_L2"};

    /**
     * Name of the event that asks for the organisation source to be propagated. Listeners in this
     * module match event names with equals, so the string must be identical wherever it is fired
     * or handled.
     */
    public static final String CST_EVENT_PROPAGATE_ORGANISATION_SOURCE = "propagateOrganisationSource";
    /**
     * Audit event name for the end of the propagation process. It differs from the trigger name
     * above, so the two can be told apart.
     */
    public static final String CST_AUDIT_EVENT_PROPAGATE_PROCESS_COMPLETED = "propagateProcessCompleted";
}
