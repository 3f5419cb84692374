/*
 * The kinds of failure a SavableError can carry.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.Errors;

public enum SavableErrorEnum {
    IoError,
    MissingOrNull,
    WrongType,
}
