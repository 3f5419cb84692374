package app.listener;

/**
 * Marker for objects that test inputs of type T; NamedMatcher adds the accepts check.
 */
public interface Matcher<T> {
}
