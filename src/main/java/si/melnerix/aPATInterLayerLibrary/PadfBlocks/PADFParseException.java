package si.melnerix.aPATInterLayerLibrary.PadfBlocks;

/**
 * Thrown when a project file cannot be parsed.
 */
public class PADFParseException extends Exception {

    /**
     * Carries only a message; no cause is chained.
     */
    public PADFParseException(String message) {
        super(message);
    }
}
