/*
 * Global switch read by SmartGetByGenericList.add; it is a mutable static field.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses;

/**
 * Config for apat
 */

public class Config {
    public static boolean ENABLE_FindBYName = false;
}
