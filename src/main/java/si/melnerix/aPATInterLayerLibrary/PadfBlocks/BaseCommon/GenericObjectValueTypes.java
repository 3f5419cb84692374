package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon;

/**
 * Unknown is declared first, so its ordinal is 0.
 */
public enum GenericObjectValueTypes {
    Unknown,
    AffiliationFromFile
}
