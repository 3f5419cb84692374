/*
 * Contract for types that supply a tree guid and a StructureObject.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure;

public interface IStructureObjectHelper {
    String getTreeGuid();
    StructureObject getStructureObject();
}
