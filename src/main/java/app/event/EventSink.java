package app.event;

/**
 * Marker for objects that events are delivered to.
 */
public interface EventSink {
}
