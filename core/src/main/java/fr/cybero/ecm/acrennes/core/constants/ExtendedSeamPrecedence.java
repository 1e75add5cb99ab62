package fr.cybero.ecm.acrennes.core.constants;

/**
 * Constants.
 *
 */
public interface ExtendedSeamPrecedence {
    /** Précédence Seam des composants Acrennes. */
    int ACRENNES = 56;
}
