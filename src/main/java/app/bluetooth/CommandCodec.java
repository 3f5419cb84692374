package app.bluetooth;

/**
 * Encoding a Command is sent with. Command only keeps a reference to it.
 */
public interface CommandCodec {
}
