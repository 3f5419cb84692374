package app.sqlquery;

/**
 * Interstitial interface for SQL query parts.
 *
 * @see QueryBuilder
 */
public interface QueryPart {
    /**
     * @return part of the SQL query
     */
    public String toSql();
}
