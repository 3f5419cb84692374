package app.measurement;

/**
 * Supplies a value on demand. Callers cast the Object they get.
 */
public interface ValueProvider {
  Object get();
}
