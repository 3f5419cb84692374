package app.shared;

/**
 * The object SharedHolder keeps for the whole process.
 */
public interface SharedTarget {
}
