/*
 * Declares an empty abstract base type with no members.
 */
package Clipboard.model;

public abstract class EntityBase {
}
