package app.listener;

/**
 * Marker for objects that stand for a SUBJECT.
 */
public interface Source<SUBJECT> {
}
