/*
 * Lists the error codes attached to export messages, each with a description text.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation.XMLWriter;

enum ErrorCode {E1("Instrument info missing");


    String description;
    ErrorCode(String description) {
        this.description=description;

    }
}
