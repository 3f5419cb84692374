package app.printer.api;

import com.zebra.sdk.comm.Connection;

/**
 * Implementations decide whether repeated calls return the same Connection instance.
 */
public interface ConnectionProvider {
    Connection getConnection();
}
