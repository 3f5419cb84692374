package app.measurement;

/**
 * Supplies a value on demand. Raw users cast the Object they get.
 */
public interface ValueProvider<T> {
  T get();
}
