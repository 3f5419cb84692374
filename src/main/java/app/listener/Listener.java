package app.listener;

/**
 * Marker for objects that receive notifications.
 */
public interface Listener {
}
