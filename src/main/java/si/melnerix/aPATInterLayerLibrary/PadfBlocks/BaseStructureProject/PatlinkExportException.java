/*
 * A checked exception, built with or without a message.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructureProject;

public class PatlinkExportException extends Exception {
    public PatlinkExportException() {}
    public PatlinkExportException(String message) { super(message); }
}
