/*
 * Matcher that also exposes a name, a title and an acceptance test.
 */
package app.listener;

public interface NamedMatcher<T> extends Matcher<T> {
    String getName();
    String getTitle();
    boolean accepts(T input);
}
