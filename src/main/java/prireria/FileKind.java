package prireria;

/**
 * What a row of the file lists stands for: a file, a folder, or the entry that goes up one level.
 */
public enum FileKind {
    FILE,
    DIR,
    UP
}
