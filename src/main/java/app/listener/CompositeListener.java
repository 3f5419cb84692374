package app.listener;

import app.event.EventSink;

/**
 * Composite listener is both listener and event sink
 */
public interface CompositeListener extends Listener, EventSink {}
