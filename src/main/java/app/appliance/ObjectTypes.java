/*
 * Static checks of a base object id against fixed pairs of ids, read from a raw int, a
 * StructureObject or a StructureResultHelper.
 */
package app.appliance;

import app.result.StructureResultHelper;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureObject;

public abstract class ObjectTypes {

  public static boolean isType42Or54(int baseObjectId) {
    return (baseObjectId == 42 || baseObjectId == 54);
  }

  /**
   * Reads the base object id of the helper's structure object.
   */
  public static boolean isWrapperType42Or54(StructureResultHelper result) {
    return (result.getBaseObjectId() == 42 || result.getBaseObjectId() == 54);
  }

  public static boolean isType36Or37(StructureObject structure) {
    return (structure.getBaseObjectId() == 36 || structure.getBaseObjectId() == 37);
  }

  /**
   * Same pair as isType36Or37, but the id is read from the helper instead of from a
   * StructureObject.
   */
  public static boolean isWrapperType36Or37(StructureResultHelper result) {
    return (result.getBaseObjectId() == 36 || result.getBaseObjectId() == 37);
  }
}
