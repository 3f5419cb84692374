package app.sqlquery;

import java.util.regex.Pattern;

/**
 * Automatic SQL query parts builder.
 *
 * <p/>
 * The goal here is to build well formatted queries that are easy on the eye
 * and add gradually to existing query parts. The API should therefore add
 * the needed spaces and whatnot when attaching query parts.
 */
public class QueryBuilder implements QueryPart {
    /**
     * Greedy and unanchored, so one pair of backticks anywhere counts; "a.`b`" is treated as
     * already quoted.
     */
    public static final Pattern quotePattern = Pattern.compile("`.*`");

    public StringBuilder buffer = new StringBuilder();

    public QueryBuilder self() {
        return this;
    }

    public QueryBuilder() {
    }

    public QueryBuilder(Object part) {
        append(part);
    }

    public QueryBuilder append(Object part) {
        buffer.append(part);
        return self();
    }

    /**
     * Nothing is appended, not even before, when string is null or empty; before itself gets no
     * padding.
     */
    public QueryBuilder appendClause(String before, String string) {
        if (string != null && string.length() > 0) {
            if (before != null)
                append(before);
            appendWord(string);
        }
        return self();
    }

    public QueryBuilder space() {
        return append(" ");
    }

    /**
     * Pads both sides, so two words in a row are separated by two spaces; appendWord("a") on an
     * empty buffer gives " a ".
     */
    public QueryBuilder appendWord(Object part) {
        return space().append(part).space();
    }

    @Override
    public String toSql() {
        return buffer.toString();
    }

    /**
     * Returns true if part contains {@literal `quoted`} parts.
     */
    public static boolean hasQuotedPart(String part) {
        return quotePattern.matcher(part).find();
    }

    /**
     * An empty iterable gives ""; null elements are written as "null".
     */
    public static String join(CharSequence delimiter, Iterable parts) {
        boolean first = true;
        StringBuilder buff = new StringBuilder();
        for (Object part : parts) {
            if (first) {
                first = false;
            } else {
                buff.append(delimiter);
            }
            buff.append(part);
        }
        return buff.toString();
    }

    /**
     * "t.c" becomes "`t`.`c`"; name must not be null.
     */
    public static String quote(String name) {
        // Quotes each dotted part (table.column) separately.
        return "`" + name.replace(".", "`.`") + "`";
    }

    public static String quoteIfNeeded(String name) {
        // Quotes names which are not quoted already.
        return name == null || hasQuotedPart(name) ? name : quote(name);
    }

    /**
     * Every backtick is removed, but only when a quoted pair is found; a lone backtick stays.
     */
    public static String unquote(String name) {
        return name == null || !hasQuotedPart(name) ? name : name.replace("`", "");
    }

    @Override public String toString() {
        return toSql();
    }
}
