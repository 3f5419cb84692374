/*
 * Mutable holder pairing an index and name with an offset and length.
 */
package app.filter;

public class FilterCriteria {
    public int index;
    public String name;
    public int offset;
    public int length;
}
